/*
 * Connects a TCP socket to a device at a chosen address and port, then sends commands and decodes
 * replies over that one connection. The public send and select methods only store values and raise
 * integer flags. An inner loop thread checks those flags roughly every 30 ms, writes each pending
 * command to the socket and clears its flag. The same loop appends available input to socketDataQ
 * and matches byte signatures at its start to decode one message at a time into fields such as
 * recState, the thumbnail and image vectors, downloaded files and the H.264 ring buffer, then
 * shifts the remaining bytes to the front. Results are exposed through package fields and flags
 * such as getTHMOK, getImgOK and getDownloadOK, and through MainActivity statics such as idCheck.
 * setRemoteIP has to be called before start(), and stopThread ends the loop by clearing cruning
 * and closing the socket.
 */
package com.velrolia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.TimeZone;
import java.util.Vector;

public class  WifiClientThread extends Thread{

	/**
	 * Slot count of the H.264 ring made of h264_dptr and h264_size. The writer wraps h264_idx1
	 * from DECODER_BUFFER_MAX-1 back to 0 and refuses to advance onto h264_idx2, so with 8 slots
	 * at most 7 frames wait to be played.
	 */
	public static int DECODER_BUFFER_MAX = 8;//最大缓冲区个数
	
	/**
	 * Lookup used by bytesToHex: index 0 to 15 gives the uppercase hex digit for one nibble.
	 */
	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	/**
	 * Accepts a name only if it is non-null, non-empty, not "." or "..", and equal to its own last
	 * path element as File.getName sees it. A name such as "dir/x.jpg" fails because getName
	 * returns "x.jpg". The SIMG and DOWN handlers call this before writing anything to storage.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && !".".equals(name) && !"..".equals(name)
				&& name.equals(new File(name).getName());
	}
	
	/**
	 * Produces two uppercase hex characters per byte, high nibble first, so {0x0A, (byte)0xFF}
	 * becomes "0AFF" and an empty array gives an empty string.
	 */
	public static String bytesToHex(byte[] bytes) {
	    char[] hexChars = new char[bytes.length * 2];
	    for ( int j = 0; j < bytes.length; j++ ) {
	        // Masking with 0xFF turns a negative byte such as (byte)0xFF into 255 instead of -1,
	        // so the unsigned shift and the low-nibble mask both index hexArray within 0 to 15.
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}
	
	/**
	 * Created in run, and closed and set to null by stopThread; the inner loop only starts its
	 * work if this and both streams are non-null.
	 */
	public Socket socket = null;			// socket for all communication
	public Boolean isrun = true;			// To control the thread
	/**
	 * Default port; setRemoteIP overwrites it, and run reads it once when it connects.
	 */
	private int SERVERPORT = 8555;	// port number
	/**
	 * Taken from the socket after the connection succeeds. Every send pass wraps it in a new
	 * DataOutputStream.
	 */
	public OutputStream os = null; 			// output stream for all socket
	public InputStream in = null;			// input stream for all socket
	public Context context;
	public Handler handler;
	/**
	 * run sets 0 before connecting and 2 once connect returns. It becomes 1 on a connect failure,
	 * a receive timeout, a queue overflow, a disconnect request, missing streams, or stopThread.
	 */
	public int state=0; 					// 0: not yet connected, 1: disconnect, 2: connected
	/**
	 * The inner loop checks this at the top of every iteration; stopThread clears it to end the
	 * loop.
	 */
	public boolean cruning=true; 			// running flag for the thread
	public int mDisableMJPG = 0;
	/**
	 * Stores received files. SIMG thumbnails go through writeTempFile and DOWN chunks through
	 * writeFile, and both handlers treat a return value of 1 as failure.
	 */
	DataDownload datadownload = new DataDownload();
	/**
	 * nowTime and lstTime pace the send pass: a pass runs only after more than 30 ms, or when the
	 * clock has gone backwards.
	 */
	private double nowTime;					// for computing time
	private double lstTime; 				// for computing time
	private long cur;
	/**
	 * Empty until setRemoteIP is called; run passes it unchanged to InetSocketAddress.
	 */
	private String mRemoteIP = "";
	//-------------------------------Send Command Flags-----------------------------------
	public int sendSensorEn = 0;			// Send Gsensor command flag
	public int sendTouchEn = 0;				// Send Touch command flag
	public int sendSnapshotEn  = 0;			// Send Snapshot flag
	public int sendRecordEn = 0;			// Send Record command flag
	int sendMjpegEn = 0;					// Start MJPEG Streaming flag
	int sendH264En = 0;						// Start H264 Streaming flag
	private int sendEV = 0;					// Send EV adjust flag
	private int sendMF = 0;					// Send Manual Focus flag
	private int sendModeEn = 0;				// Send Playback Mode flag
	private int sendISOEn = 0;				// Send ISO value flag
	private int sendFEn = 0;				// Send F name value flag
	private int sendWBEn = 0;				// Send WB flag
	private int sendDemoSpeedEn = 0;		// Send Demo mode flag
	private int sendCamSelEn = 0;			// Send CAM Select flag
	private int sendSaveToSelEn = 0;		// Send SAVE TO Select flag
	/**
	 * Starts at 1, so the first send pass with idCheck 0 sends DAST carrying the phone clock
	 * without any caller asking for it.
	 */
	private int sendFristEn = 1;			// Send first flag
	/**
	 * Starts at 1, so the time-zone header also goes out once on that first pass.
	 */
	private int sendZoneEn = 1;				// Send zone flag
	private int sendFormatEn = 0;			// Send Format command flag
	public int sendDataSwapEn = 1;			// Send Data Swap command flag
	/**
	 * sendGPSInit and sendGPSEn both start at 1, so once the GPS service is on, the first pass
	 * loads MainActivity.NowLocation and sends it.
	 */
	private int sendGPSInit = 1;			// Send GPS initial flag
	private int sendGPSEn = 1;				// Send GPS flag
	//-------------------------------Send Command Flags END-------------------------------

	int CamMode;							// CAM Select mode
	int DemoMode;							// Demo mode
	int SaveToSel;							// SAVE TO Select mode

	//-------------------------------Get Response Flags-----------------------------------
	int getFristOK = 0;						// Get Reply First flag
	/**
	 * Filled from the body of a DATA reply through Bytes2Data, and getFristOK is then set to 1.
	 */
	public DataBin databin = new DataBin();	// Decode First data
	int getRecStateOK = 0;					// Get Rec status flag
	/**
	 * Stays -2 until the first RECS reply sets it from the device.
	 */
	int recState = -2;						// Record status
	int recTime = 0;						// Record time
	int getDataSwapOK = 0;					// Get Data Swap flag
	int sd_state = 0;						// SD card status
	long sd_freesize = 0;					// SD card Free Size
	long sd_allsize = 0;					// SD card Total Size
	String cap_num = "000000";				// Captured picture number
	String rec_time = "";					// Record video time
	int power = 0;							// Power status
	long systemTime = 0;					// Get system time
	//-------------------------------Get Response Flags END-------------------------------
	
	//-------------------------------Get Thumbnail Response Flags-------------------------
	int getSDOK = 0;
	int getPhotoOK = 0;
	/**
	 * Holds the body of the last PHOT reply. That handler only accepts lengths from 1 to 1572863,
	 * so the copy fits; photoLen and getPhotoOK are set together with it.
	 */
	byte[] photoData = new byte[1572864];	// 1.5MB
	int photoLen = 0;
	/**
	 * THMTotle comes from STHMTOTL, and THMCount counts the STHM name records taken since then.
	 */
	int THMTotle = 0;						// Thumbnail totle picture number
	int THMCount = 0;						// Thumbnail current number
	int getTHMOK = 0;
	/**
	 * Filled in arrival order by STHM records, and emptied when an STHMTOTL message arrives.
	 */
	Vector<String> mTHMFileName = new Vector<String>();	// Thumbnail image name
	//-------------------------------Get Thumbnail Response Flags END---------------------
	
	//-------------------------------Send Snapshot Command Flags--------------------------
	public int sendPhotoEn = 0;				// Send PhotoEn flag
	public int sendNeedPhotoEn = 0;			// Send NeedPhotoEn flag
	/**
	 * Reused for each SIMG thumbnail; the bytes are written to the cache and decoded into a Bitmap
	 * before the next SIMG can overwrite them.
	 */
	byte[] ImgData = new byte[1572864];
	int ImgLen = 0;							// Image length
	int ImgTotle = 0;						// Image name & size totle number
	int ImgCount = 0;						// Image name & size current number
	/**
	 * mImage, mImgName and mFileSize are parallel: the SIMG handler inserts into all three at the
	 * same index, sendPhoto(0) clears all three, and the delete pass removes from each.
	 */
	Vector<Bitmap> mImage = new Vector<Bitmap>();	// Image bitmap
	Vector<String> mImgName = new Vector<String>();	// Image name
	Vector<Integer> mFileSize = new Vector<Integer>();	// Image file size
	int getImgOK = 0;	// Get Snapshot OK flag
	//-------------------------------Send Snapshot Command Flags END----------------------
	
	//-------------------------------Send Download Command Flags--------------------------
	private int sendDownloadEn = 0;			// Send Download command flag
	/**
	 * Holds one DOWN chunk (at most 1572864 bytes) between its copy out of the queue and the
	 * writeFile call.
	 */
	byte[] downloadData = new byte[1572864];		// Download data
	int DownloadTotle = 0;					// Download totle number
	/**
	 * Counts received bytes, not files: each DOWN chunk adds its length. It is reset when LDOK is
	 * sent and when DOWNTOTL arrives.
	 */
	int DownloadCount = 0;					// Download current number
	/**
	 * Set to 2 by DOWNTOTL and by each DOWN chunk, and to 1 by DOWNISOK.
	 */
	int getDownloadOK = 0;					// Get Download OK flag
	//-------------------------------Send Download Command Flags END----------------------
	
	//-------------------------------Send Delete Command Flags---------------------------
	private int sendDeleteEn = 0;					// Send Delete command flag
	int getDeleteOK = 0;					// Get Delete command flag
	//-------------------------------Send Delete Command Flags END-----------------------
	
	//-------------------------------Send Others Flags----------------------------------
	private int sendCaptureModeEn = 0;
	private int sendTimeLapseEn = 0;
	private int sendRecStateEn = 0;
	private int sendSharpnessEn = 0;
	//-------------------------------Send Others Flags END------------------------------
	
	//-------------------------------Get Feedback flags---------------------------------
	int getFeedBackEn = 0;
	/**
	 * First four body bytes of an FDBK reply; getFeedBackValue holds the int after them, and
	 * getFeedBackEn is raised once both are stored.
	 */
	byte[] getFeedBackAction = new byte[4];
	int getFeedBackValue = 0;
	//-------------------------------Get Feedback flags END-----------------------------
	
	//-------------------------------Get wifipwd flags----------------------------------
	int getWifiPwdEn = 0;											//表示获取到信息			
	String getWifiPwdValue;							//表示获取到的密码
	String sendWifiConfigSsid;
	String sendWifiConfigPwd;					//发送给wifi的密码
	/**
	 * When this is 1, the send pass writes a header followed by the bytes of sendWifiConfigSsid
	 * and then sendWifiConfigPwd, so both strings must be set first.
	 */
	int sendWifiConfig = 0;											//表示可以发送wifi密码
	//-------------------------------Get wifipwd end------------------------------------
	
	//-------------------------------Send Audio flags-----------------------------------
	int sendAudioEn = 0;
	long audioST = 0;
	int readBufSize = 0;
	int audioBufSize = 0;
	byte[] audioBuf = null;
	//-------------------------------Send Audio flags END-------------------------------
	
	//-------------------------------Send WiFi quest flags------------------------------
	int sendWifiQuestEn = 0;
	//-------------------------------Send WiFi quest flags END--------------------------
	
	public int mWiFiCnt = 0;			// WiFi data send count
	
	public int mRecordEn = 0;			// Record status flag
	/**
	 * Length of the block waiting in mInputData. The receive side only fills mInputData while this
	 * is 0.
	 */
	public int mInputLength = 0;		// Input data length
	public int mPlayMode = 0;			// Playback mode
	public int mResoluMode = 0;			// Resolution mode
	public int mTimeLapseMode = 0;		// TimeLapse mode
	
	/**
	 * Filled by getGsensorValue from a 16-byte array.
	 */
	float[] mFloatVal = new float[4];	// Decoded GSensor values
	/**
	 * sendGsensorValue fills only the first 12 bytes (three floats); the GSER write sends all 16,
	 * so the last 4 are the array's initial zeros.
	 */
	byte[] mSensorVal = new byte[4*4];	// To store GSensor command
	byte[] mTouchVal = new byte[4*4];	// To touch command
	byte[] mInputData = new byte[1572864];	// Input data
	/**
	 * Padding source for the fixed 20-byte legacy commands. For example, AJEV sends a 4-byte
	 * keyword, a 4-byte value and 12 bytes from here.
	 */
	public byte[] mCommandVal = new byte[20];	// Command
	
	/**
	 * Target of each socket read, so one read returns at most 1572864 bytes.
	 */
	private byte[] socketInput = new byte[1572864];		// Rcvd data from socket
	/**
	 * Receive queue, twice the size of one read. Every parser looks only at index 0, and a
	 * consumed message is removed by shifting the rest down to index 0.
	 */
	private byte[] socketDataQ = new byte[1572864*2];	// Rcvd data from socket
	/**
	 * Number of valid bytes in socketDataQ. It is also the index where the next read is appended.
	 */
	private int socketOst = 0;			// Offset 
	private int socketLen = 0;			// Data length 
	//---------------h264 Decode---------------------------------
	public byte h264_buff[] = new byte[1572864*2];	//整个缓冲区
	/**
	 * Start offset in h264_buff for each ring slot; h264_size holds the matching length.
	 */
	public int h264_dptr[] = new int[DECODER_BUFFER_MAX];	//每一个缓冲区开始的位置
	public int h264_size[] = new int[DECODER_BUFFER_MAX];	//每一个缓冲区的有效大小
	/**
	 * Producer index, advanced by the receive side after a slot is filled. h264_idx2 is the
	 * consumer index, and the two being equal means the ring is empty.
	 */
	public int h264_idx1 = 0;	//接收数据的缓冲区指针
	public int h264_idx2 = 0;	//播放数据的缓冲区指针
	public int h264_ofst = 0;	//当前缓冲区偏移值
	public boolean canReadH264Data = true;
	//---------------h264 Decode END-----------------------------
	//---------------H.264 RTSP----------------------------------
	private int rtspState = 0;
	/**
	 * Read from the 4 bytes at offset 1004 of each H.264 packet in the queue. Values other than 0
	 * or 1 are treated as 1.
	 */
	private int key_f;			// key frame flag of the H.264 packet
	ByteUtil byteUtil = new ByteUtil();

	int mCaptureMode = 0; //CAPTURE MODE 
	private int mAdjustValue = 0;
	int mISOValue = -1; 
	int mFValue = -1; 
	int mWBMode = 0; 
	int mDemoSpeed = 0; 
	int mCapMode = 0; 
	int mTimeLapse = 0; 
	int mSharpness = 0; 
	
	private float mPan = 0; //GSENSOR FLOAT
	private float mTilt = 0; //GSENSOR FLOAT
	private float mRotate = 0; //GSENSOR FLOAT
	private float mWide = 0; //GSENSOR FLOAT
	private long mTime = 0; //GSENSOR LONG
	
	private int sendGsensorNewEn = 0;
	
	private int wifiDisableTime = 0;
	private int sendWifiDisableTimeEn = 0;
	
	private int captureCnt = 0;
	private int sendCaptureCntEn = 0;
	
	/**
	 * Sent as the first int of the Ethernet settings body, ahead of the four length-prefixed
	 * strings.
	 */
	private int netMode = 0;										//0-自动获取 1-手动设置
	private String netIP;											//本机IP
	private String netMask;											//子网掩码
	private String netGateway;										//默认网关
	private String netDNS;											//DNS
	private int sendEthernetSettingsEn  = 0;						//发送以太网设置
	
	private int FPS = 0;
	private int sendChangeFPSEn = 0;
	
	private int mPort = 0;
	private int sendMediaPortEn = 0;
	
	private int mDrivingRecord = 0;
	private int sendDrivingRecordEn = 0;
	
	private int mWifiChannel = 0;
	private int sendWifiChannelEn = 0;
	
	private int mEPFreq = 0;
	private int sendEPFreqEn = 0;
	
	private int mFanCtrl = 0;
	private int sendFanCtrlEn = 0;
	private int sendStopEn = 0;
	
	private int mColorCtrl = 0;
	private int sendColorCtrlEn = 0;
	
	private int mAutoGlobalPhiAdj = 0;
	private int sendAutoGlobalPhiAdjEn = 0;
	
	private int mAGPAOneTime = 0;
	private int sendAGPAOneTimeEn = 0;
	
	private int sendEthStateEn = 0;
	/**
	 * -1 until an ETHS reply arrives. eth_ip holds the address string from the same reply.
	 */
	public int eth_connect = -1;
	public String eth_ip = null;
	
	/**
	 * Set by sendGPS, or from MainActivity.NowLocation on the first GPS pass. The GPS flags are
	 * cleared only after a non-null location has been written.
	 */
	private Location mGPSLocation;
	
	public void WifiClientThread() {
		Log.d("WifiClient","v0357, WifiClientThread: port="+SERVERPORT);
		context = this.context;
		handler = this.handler;
	}
	
	/**
	 * Packs val[0] to val[2] as 4-byte floats in ByteBuffer's default big-endian order into
	 * mSensorVal, then raises the flag. val needs at least three elements. Calls made before the
	 * next pass overwrite each other, so only the latest values are sent.
	 */
	public void sendGsensorValue(float val[]) {
		int i;
		int j;
		for(i=0;i<3;i++) {
			byte[] b  =  ByteBuffer.allocate(4).putFloat(val[i]).array();
			for(j=0;j<4;j++) {
				mSensorVal[i*4+j] = b[j];
			}
		}
		sendSensorEn = 1;
	}
	/**
	 * Packs the four coordinates in the order downX, downY, moveX, moveY, 4 bytes each, so the
	 * TOUH packet carries all 16 bytes of mTouchVal.
	 */
	public void sendTouchXY(float downX, float downY, float moveX, float moveY) {
		int i;
		int j;
		float[] val = { downX, downY, moveX, moveY };
		for(i=0;i<4;i++) {
			byte[] b  =  ByteBuffer.allocate(4).putFloat(val[i]).array();
			for(j=0;j<4;j++) {
				mTouchVal[i*4+j] = b[j];
			}
		}
		sendTouchEn = 1;
	}
	public void sendSnapshot() {
		sendSnapshotEn = 1;
	}
	/**
	 * Stores the record enable and time-lapse mode in public fields and raises sendRecordEn.
	 */
	public void sendRecord(int enable,int timeLapse_mode) {
		mTimeLapseMode = timeLapse_mode;
		mRecordEn = enable;
		sendRecordEn = 1;
	}
	/**
	 * Item 0 queues AJEV, and items 1 and 2 queue AJMF with tag MF11 or MF22 through sendMF. Any
	 * other item changes nothing. All three share mAdjustValue, so an EV and an MF request made
	 * before the same pass both send the later value.
	 */
	public void sendAdjust(int item,int value) {
		switch(item) {
			case 0: // Exposure value
				sendEV = 1;
				mAdjustValue = value;
				break;
			case 1: // Manual Focus No.1
				sendMF = 1;
				mAdjustValue = value;
				break;
			case 2: // Manual Focus No.2
				sendMF = 2;
				mAdjustValue = value;
				break;
		}
	}
	/**
	 * The MODE packet carries mode and resolution as two 4-byte ints, followed by 8 padding bytes.
	 */
	public void sendModeSel(int mode,int resolu) {	
		mPlayMode = mode;
		mResoluMode = resolu;
		sendModeEn = 1;
	}
	
	/**
	 * Reads four consecutive 4-byte big-endian floats from val into mFloatVal. An array shorter
	 * than 16 bytes throws.
	 */
	public void getGsensorValue(byte[] val) {
		int i;	
		for(i=0;i<4;i++) {
			mFloatVal[i] = ByteBuffer.wrap(val, i*4, 4).getFloat();
		}
	}
	
	public int getWiFiCnt() {
		return mWiFiCnt;
	}
	
	/**
	 * Must be called before start(), because run reads mRemoteIP and SERVERPORT only once, when it
	 * connects. It also resets state to 0 (not yet connected).
	 */
	public void setRemoteIP(String ip,int port) {
		mRemoteIP = ip;
		SERVERPORT = port;
		state = 0;
	}
	
	/**
	 * Puts str under the key "data", sets what to 1 and posts the message. handler must be
	 * assigned beforehand, or sendMessage throws.
	 */
	public void setmsg(Bundle bun, Message msg, String str) {

		bun.putString("data", str);
		msg.setData(bun);
		msg.what = 1;
		handler.sendMessage(msg);
	}
	
	/**
	 * Sets state to 1 and clears cruning, so the inner loop leaves at its next check. Closing the
	 * socket makes any pending stream call fail, and the loop's catch then sets disconnect.
	 * interrupt() acts on this outer thread; the inner loop thread stops through cruning and the
	 * closed socket.
	 */
	public void stopThread() {
		state = 1;
		cruning = false;
		// close Socket
		if(socket!=null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
		}
		try {	
			sleep(1);
		} catch (InterruptedException e) {
		}
		interrupt();
	}

	/**
	 * Maps menu index 1 to 7 onto (mode-1)*20; for example, mode 3 gives 40 and mode 0 gives -1.
	 * An index outside 0 to 7 keeps the previous mISOValue but still raises the flag.
	 */
	public void sendISOSel(int mode) {
		sendISOEn = 1;
		switch(mode) {
			case 0:
				mISOValue = -1;
				break;
			case 1:
				mISOValue = 0;
				break;
			case 2:
				mISOValue = 20;
				break;
			case 3:
				mISOValue = 40;
				break;
			case 4:
				mISOValue = 60;
				break;
			case 5:
				mISOValue = 80;
				break;
			case 6:
				mISOValue = 100;
				break;
			case 7:
				mISOValue = 120;
				break;
		}
	}
	
	/**
	 * Maps index 1 to 14 onto 260-(mode-1)*20; for example, mode 5 gives 180, mode 14 gives 0 and
	 * mode 0 gives -1. The value goes out in the SHUT packet, and an unknown index resends the
	 * previous value.
	 */
	public void sendFSel(int mode) {
		sendFEn = 1;
		switch(mode) {
			case 0:
				mFValue = -1;
				break;
			case 1:
				mFValue = 260;
				break;
			case 2:
				mFValue = 240;
				break;
			case 3:
				mFValue = 220;
				break;
			case 4:
				mFValue = 200;
				break;
			case 5:
				mFValue = 180;
				break;
			case 6:
				mFValue = 160;
				break;
			case 7:
				mFValue = 140;
				break;
			case 8:
				mFValue = 120;
				break;
			case 9:
				mFValue = 100;
				break;
			case 10:
				mFValue = 80;
				break;
			case 11:
				mFValue = 60;
				break;
			case 12:
				mFValue = 40;
				break;
			case 13:
				mFValue = 20;
				break;
			case 14:
				mFValue = 0;
				break;
		}
	}
	
	public void sendWBSel(int mode) {
		sendWBEn = 1;
		mWBMode = mode;
	}
	
	/**
	 * Mode and speed go out as two ints in the DEMO packet, followed by 8 padding bytes.
	 */
	public void sendDemoSpeed(int mode,int Speed) {
		sendDemoSpeedEn = 1;
		DemoMode = mode;
		mDemoSpeed = Speed;
	}
	
	public void sendCamSel(int mode) {
		sendCamSelEn = 1;
		CamMode = mode;
	}
	
	public void sendSaveToSel(int mode) {
		sendSaveToSelEn = 1;
		SaveToSel = mode;
	}
	
	public void sendFormat() {
		sendFormatEn = 1;
	}
	
	/**
	 * Mode 0 starts a fresh listing: it resets THMCount and empties the three parallel image
	 * vectors before new SIMG replies are inserted. Other modes keep what is already listed.
	 */
	public void sendPhoto(int mode) {
		sendPhotoEn = 1;
		if(mode == 0) {
			THMCount = 0;
			mImage.clear();
			mImgName.clear();
			mFileSize.clear();
		}
	}
	
	public void sendNeedPhoto() {
		sendNeedPhotoEn = 1;
	}
	
	/**
	 * Value 2 selects the PSTP branch of the send pass, which then resets sendPhotoEn to 0.
	 */
	public void sendPhotoStop() {
		sendPhotoEn = 2;
	}
	
	public void sendFrist() {
		sendFristEn = 1;
	}
	
	public void sendDataSwap() {
		sendDataSwapEn = 1;
	}
	
	/**
	 * 1 makes the pass send one LOAD per chosen entry and then LDOK, while 2 (sendDownloadStop)
	 * sends LDSP. Whichever is set last before a pass wins, because both use the same field.
	 */
	public void sendDownload() {
		sendDownloadEn = 1;
	}
	
	public void sendDownloadStop() {
		sendDownloadEn = 2;
	}
	
	/**
	 * The pass sends one length-prefixed name per chosen entry, then an empty header, and removes
	 * those entries from the local vectors.
	 */
	public void sendDelete() {
		sendDeleteEn = 1;
	}
	
	public void sendCaptureMode(int CapMode) {
		sendCaptureModeEn = 1;
		mCapMode = CapMode;
	}
	
	public void sendTimeLapse(int timeLapse) {
		sendTimeLapseEn = 1;
		mTimeLapse = timeLapse;
	}
	
	public void sendRecState() {
		sendRecStateEn = 1;
	}
	
	public void sendSharpness(int sharpness) {
		sendSharpnessEn = 1;
		mSharpness = sharpness;
	}
	
	/**
	 * The location is sent only while MainActivity.getGPSService is true. If it is null, the flag
	 * stays raised and is checked again each pass.
	 */
	public void sendGPS(Location location) {
		mGPSLocation = location;
		sendGPSEn = 1;
	}
	
	public void sendGsensorNew(float pan, float tilt, float rotate, float wide, long time) {
		sendGsensorNewEn = 1;
		mPan = pan;
		mTilt = tilt;
		mRotate = rotate;
		mWide = wide;
		mTime = time;
	}
	
	public void sendWifiDisableTime(int time) {
		sendWifiDisableTimeEn = 1;
		wifiDisableTime = time;
	}
	
	public void sendCaptureCnt(int cnt) {
		sendCaptureCntEn = 1;
		captureCnt = cnt;
	}
	
	/**
	 * All four strings must be non-null by the next pass, because each one is converted with
	 * getBytes. A null makes the pass throw, which the loop handles by disconnecting.
	 */
	public void sendEthernetSettings(int mode, String ip, String mask, String gateway, String dns) {
		sendEthernetSettingsEn = 1;
		netMode = mode;
		netIP = ip;
		netMask = mask;
		netGateway = gateway;
		netDNS = dns;
	}
	
	public void sendChangeFPS(int fps) {
		sendChangeFPSEn = 1;
		FPS = fps;
	}
	
	public void sendMediaPort(int port) {
		sendMediaPortEn = 1;
		mPort = port;
	}
	
	public void sendDrivingRecord(int record) {
		sendDrivingRecordEn = 1;
		mDrivingRecord = record;
	}
	
	public void sendWifiChannel(int channel) {
		sendWifiChannelEn = 1;
		mWifiChannel = channel;
	}
	
	public void sendEPFreq(int freq) {
		sendEPFreqEn = 1;
		mEPFreq = freq;
	}
	
	public void sendFanCtrl(int ctrl) {
		sendFanCtrlEn = 1;
		mFanCtrl = ctrl;
	}
	
	/**
	 * enable 0 requests a stop whatever live is. Otherwise live 0 requests MJPEG and live 1
	 * requests H.264, and any other value changes nothing.
	 */
	public void sendLiveCtrl(int live, int enable) {
		if(enable == 0) {
			sendStopEn = 1;
		} else if(live == 0) {
			sendMjpegEn = 1;
		} else if(live == 1) {
			sendH264En = 1;
		}
	}
	
	public void sendColorCtrl(int ctrl) {
		sendColorCtrlEn = 1;
		mColorCtrl = ctrl;
	}
	
	public void sendAutoGlobalPhiAdj(int agpa) {
		sendAutoGlobalPhiAdjEn = 1;
		mAutoGlobalPhiAdj = agpa;
	}
	
	public void sendAGPAOneTime(int agpa) {
		sendAGPAOneTimeEn = 1;
		mAGPAOneTime = agpa;
	}
	
	/**
	 * Sends a header with an empty body; the ETHS reply later fills eth_connect and eth_ip.
	 */
	public void sendEthState() {
		sendEthStateEn = 1;
	}

	/**
	 * Runs on this thread only long enough to connect; afterwards a second thread does all sending
	 * and receiving. A failed connect sets state to 1, and that second thread is then never
	 * started.
	 */
	@Override
	public void run() {
		Log.d("tester", "run WifiClientThread()");
		try {
			
			// A new decoder per run, given this thread. The loop calls its checkSendCmd on each
			// pass, and the status replies update its socketCmdStatus.
			socketCmdDecoder = new SocketCommandDecoder(this);	
			
			Log.d("WifiClient","WifiClient: serverip="+mRemoteIP+" port="+SERVERPORT);
			Log.d("WifiClient","SocketCheck: servePort = "+MainActivity.servePort);
			// On port 8555 idCheck is forced to 0, so the full command set is sent from the first
			// pass. On other ports the current value decides between the empty-header mode (1) and
			// the Wi-Fi request mode (3).
			if(MainActivity.servePort == 8555){
				MainActivity.idCheck = 0;
			}
			MainActivity.canResendFirst = true;
			
			state=0;
			
			// create SocketAddress
			socket = new Socket();
			// connect waits at most 3000 ms; a timeout or refusal throws, and the catches below
			// set state to 1.
			SocketAddress remotAddrr = new InetSocketAddress(mRemoteIP, SERVERPORT);
			socket.connect(remotAddrr, 3000);
			// state becomes 2 only after connect returns, so 2 means a TCP link exists; the
			// streams are fetched right after.
			state = 2;
			// Get socket streams
			os = socket.getOutputStream(); 
			in = socket.getInputStream();

			// thread for socket input and output
			new Thread(new Runnable() {
				// Each iteration checks for disconnect and timeout, runs a throttled send pass,
				// then reads only when in.available() reports bytes, so a quiet socket never
				// blocks the sends.
				public void run() {
					// disconnect is set by the catch at the bottom of the loop or by an IDCK reply
					// asking for reconnection; the next iteration sees it and ends the loop.
					int i,j,k,disconnect=0;
					byte[] a = null;
					byte[] b = null;
					byte[] c = null;
					byte[] d1 = null;
					byte[] b1 = null;
					byte[] bHeader = null;
					byte[] data = null;
					String getTHMFileName = null;
					int THMFrameLen = 0;
					String getImgName = null;
					String getDownloadFileName = null;
					int getImgSize = 0;
					SocketCommandHeader cmdHeader = null;
					SocketCmdStatusHeader cmdStatusHeader = null;
					SocketCmdStatusHeader2 cmdStatusHeader2 = null;
					// All three must exist before looping; otherwise the thread logs, sets state
					// to 1 and ends.
					if(socket!=null&&in!=null&&os!=null) 
					{
						Log.d("WifiClient","WifiClient: cruning="+cruning);
						while(cruning) 
						{
							try
							{
								if(disconnect==1) 
								{
									Log.d("WifiClient","WifiClient: disconnect="+disconnect);
									state=1;
									break;
								}
								// Receive watchdog: lstTimeConnect is refreshed on every non-empty
								// read. Ten seconds without data ends the loop with state 1, but
								// while it is still 0 (no data yet) there is no timeout.
								if(lstTimeConnect!=0) 
								{
									long nowTimeConnect = System.currentTimeMillis();
									// If the wall clock moved backwards, the reference is pulled
									// back to now, so the difference cannot become negative and
									// hide a timeout.
									if(nowTimeConnect<lstTimeConnect) 
									{
										lstTimeConnect = nowTimeConnect;
									}
									if(nowTimeConnect-lstTimeConnect>10000) 
									{
										Log.d("WifiClient","TimeOut!");
										lstTimeConnect = 0;
										state=1;
										break;
									}
								}
								nowTime = System.currentTimeMillis();
								// For example, with lstTime 1000, a nowTime of 1020 skips the pass
								// and 1031 runs it. The second test lets a backwards clock change
								// start a pass at once instead of waiting.
								if(nowTime-lstTime>30||nowTime<lstTime) 
								{
									lstTime = nowTime;
									// set os to DataOutputStream
									DataOutputStream dos = new DataOutputStream(os);
									// A new DataOutputStream is wrapped around the same os on each
									// pass. Writes go straight to the socket stream, and the flush
									// at the end of the pass pushes out any buffered bytes.
									mWiFiCnt++;
									// idCheck 1: only an empty-body header goes out on each pass,
									// and none of the queued commands are sent.
									if(MainActivity.idCheck == 1) 
									{
										dos.write(new SocketCommandHeader(new byte[]{}, 0).getBytes());
										Log.d("WifiClient","send idCheck");
									}
									else if(MainActivity.idCheck == 3) 
									{
										// idCheck 3: only the Wi-Fi request answer is sent, once
										// per isWifiQuestOk, followed by the int
										// MainActivity.wifiQuest, which is then reset to -1.
										if(MainActivity.isWifiQuestOk) 
										{
											MainActivity.isWifiQuestOk = false;
											dos.write(new SocketCommandHeader(new byte[]{}, 0x04).getBytes());
											dos.writeInt(MainActivity.wifiQuest);
											Log.d("WifiClient","sendWifiQuest = 1, wifiQuest = "+MainActivity.wifiQuest);
											MainActivity.wifiQuest = -1;
										}
									}
									else if(MainActivity.idCheck == 0)
									{									
										// In mode 0 each flag is checked in this fixed order and
										// cleared before its bytes are written, so a request whose
										// write throws is not retried.
										if(sendSensorEn==1) 
										{
											sendSensorEn = 0;
											// Send Gsensor data				
											byte[] cmd = new byte[4];
											// GSER command: 4 keyword bytes plus the 16 bytes of
											// mSensorVal, the same 20-byte size as the other
											// legacy commands.
											cmd[0] = 'G';
											cmd[1] = 'S';
											cmd[2] = 'E';
											cmd[3] = 'R';	
											dos.write(cmd, 0, 4);// "GSER"
											dos.write(mSensorVal, 0, 4*4);
										}
										if(sendTouchEn==1) 
										{
											sendTouchEn = 0;
											// Send Touch data				
											byte[] cmd = new byte[4];
											cmd[0] = 'T';
											cmd[1] = 'O';
											cmd[2] = 'U';
											cmd[3] = 'H';
											dos.write(cmd, 0, 4);// "TOUH"
											dos.write(mTouchVal, 0, 4*4);
										}
										if(sendSnapshotEn==1) 
										{
											sendSnapshotEn = 0;			
											// Send the Snapshot command				
											byte[] cmd = new byte[4];
											cmd[0] = 'S';
											cmd[1] = 'N';
											cmd[2] = 'A';
											cmd[3] = 'P';
									
											dos.write(cmd, 0, 4);// "SNAP"
											// SNAP has no argument: 4 keyword bytes plus 16
											// padding bytes from mCommandVal.
											dos.write(mCommandVal, 0, 16);
										}
										if(sendMjpegEn==1) 
										{
											sendMjpegEn = 0;
											// Send the MJPG command				
											byte[] cmd = new byte[4];
											cmd[0] = 'M';
											cmd[1] = 'J';
											cmd[2] = 'P';
											cmd[3] = 'G';
									
											dos.write(cmd, 0, 4);// "MJPG"
											dos.write(mCommandVal, 0, 16);
											Log.d("WifiClient","");
										}

										if(sendEV==1) 
										{
											sendEV = 0;		
											// Send the Adjust command				
											byte[] cmd = new byte[4];
											cmd[0] = 'A';
											cmd[1] = 'J';
											cmd[2] = 'E';
											cmd[3] = 'V';
									
											dos.write(cmd, 0, 4);// "AJEV"
											// AJEV layout: keyword (4), value from int2Byte (4),
											// padding (12), 20 bytes in all.
											b = ByteUtil.int2Byte(mAdjustValue);
											dos.write(b, 0, 4);// value
											dos.write(mCommandVal, 0, 12);
											Log.d("WifiClient","sendEV = "+mAdjustValue);
										}
										if(sendMF==1) 
										{
											sendMF = 0;				
											// Send the Adjust command				
											byte[] cmd = new byte[4];
											cmd[0] = 'A';
											cmd[1] = 'J';
											cmd[2] = 'M';
											cmd[3] = 'F';
											
											a = new byte[4];
											a[0] = 'M';
									        a[1] = 'F';
									        a[2] = '1';
									        a[3] = '1';
									
											// AJMF layout: keyword (4), tag MF11 (4), value (4),
											// padding (8), 20 bytes in all.
											dos.write(cmd, 0, 4);// "AJMF"
											dos.write(a, 0, 4);// "MF11"
											
											b = ByteUtil.int2Byte(mAdjustValue);
											dos.write(b, 0, 4);// value
											
											dos.write(mCommandVal, 0, 8);
											Log.d("WifiClient","sendMF = "+mAdjustValue);
										}

										if(sendMF==2) 
										{
											sendMF = 0;			
											// Send the Adjust command				
											byte[] cmd = new byte[4];
											cmd[0] = 'A';
											cmd[1] = 'J';
											cmd[2] = 'M';
											cmd[3] = 'F';
									
											a = new byte[4];
											a[0] = 'M';
									        a[1] = 'F';
									        a[2] = '2';
									        a[3] = '2';
									
											dos.write(cmd, 0, 4);// "AJMF"
											// Same AJMF keyword as the first focus request; only
											// the tag MF22 tells them apart.
											dos.write(a, 0, 4);// "MF22"
											
											b = ByteUtil.int2Byte(mAdjustValue);
											dos.write(b, 0, 4);// value
											
											dos.write(mCommandVal, 0, 8);
											Log.d("WifiClient","sendMF2 = "+mAdjustValue);
										}
			
										if(sendModeEn==1) 
										{
											sendModeEn = 0;
											// Send the Mode command				
											byte[] cmd = new byte[4];
											cmd[0] = 'M';
											cmd[1] = 'O';
											cmd[2] = 'D';
											cmd[3] = 'E';
									
											dos.write(cmd, 0, 4);// "MODE"
											b = ByteUtil.int2Byte(mPlayMode);
											dos.write(b, 0, 4);// MODE
											b = ByteUtil.int2Byte(mResoluMode);
											dos.write(b, 0, 4);// RESO
											dos.write(mCommandVal, 0, 8);
											Log.d("WifiClient","mPlayMode = "+mPlayMode+" , mResoluMode = "+mResoluMode);
										}			

										if(sendISOEn==1) 
										{
											sendISOEn = 0;		
											// Send the ISO command				
											byte[] cmd = new byte[4];
											cmd[0] = 'I';
											cmd[1] = 'S';
											cmd[2] = 'O';
											cmd[3] = 'M';
									
											dos.write(cmd, 0, 4);// "ISOM"
											// ISOM carries mISOValue as set by sendISOSel, so -1
											// is sent for menu index 0.
											b = ByteUtil.int2Byte(mISOValue);
											dos.write(b, 0, 4);// value
											dos.write(mCommandVal, 0, 12);
											Log.d("WifiClient",""+mISOValue);
										}				
			
										if(sendFEn==1) 
										{
											sendFEn = 0;	
											// Send the F# command				
											byte[] cmd = new byte[4];
											cmd[0] = 'S';
											cmd[1] = 'H';
											cmd[2] = 'U';
											cmd[3] = 'T';	
									
											dos.write(cmd, 0, 4);// "SHUT"
											// The SHUT keyword carries the value chosen by
											// sendFSel.
											b = ByteUtil.int2Byte(mFValue);
											dos.write(b, 0, 4);// value
											dos.write(mCommandVal, 0, 12);
											Log.d("WifiClient","mFValue = "+mFValue);
										}
										
										if(sendWBEn==1) 
										{
											sendWBEn = 0;	
											// Send the WBMode command				
											byte[] cmd = new byte[4];
											cmd[0] = 'W';
											cmd[1] = 'B';
											cmd[2] = 'M';
											cmd[3] = 'D';
									
											dos.write(cmd, 0, 4);// "WBMD"
											b = ByteUtil.int2Byte(mWBMode);
											dos.write(b, 0, 4);// mode
											dos.write(mCommandVal, 0, 12);
											Log.d("WifiClient",""+mWBMode);
										}		
										
										if(sendDemoSpeedEn==1) 
										{
											sendDemoSpeedEn = 0;	
											// Send the Demo command				
											byte[] cmd = new byte[4];
											cmd[0] = 'D';
											cmd[1] = 'E';
											cmd[2] = 'M';
											cmd[3] = 'O';
									
											dos.write(cmd, 0, 4);// "DEMO"
											b = ByteUtil.int2Byte(DemoMode);
											dos.write(b, 0, 4);// Mode
											b = ByteUtil.int2Byte(mDemoSpeed);
											dos.write(b, 0, 4);// Speed
											dos.write(mCommandVal, 0, 8);
											Log.d("WifiClient",""+DemoMode+" = "+mDemoSpeed);
										}			

										if(sendCamSelEn==1) 
										{
											sendCamSelEn = 0;	
											// Send the CAM_SEL command				
											byte[] cmd = new byte[4];
											cmd[0] = 'C';
											cmd[1] = 'A';
											cmd[2] = 'M';
											cmd[3] = 'S';
									
											dos.write(cmd, 0, 4);// "CAMS"
											b = ByteUtil.int2Byte(CamMode);
											dos.write(b, 0, 4);// mode
											dos.write(mCommandVal, 0, 12);
										}			
										if(sendSaveToSelEn==1) 
										{
											sendSaveToSelEn = 0;	
											// Send the SAVE_SEL command				
											byte[] cmd = new byte[4];
											cmd[0] = 'S';
											cmd[1] = 'A';
											cmd[2] = 'V';
											cmd[3] = 'E';
									
											dos.write(cmd, 0, 4);// "SAVE"
											b = ByteUtil.int2Byte(SaveToSel);
											dos.write(b, 0, 4);// mode
											dos.write(mCommandVal, 0, 12);
										}			
										if(sendFristEn==1) 
										{
											sendFristEn = 0;	
											// Send the First command				
											byte[] cmd = new byte[4];
											cmd[0] = 'D';
											cmd[1] = 'A';
											cmd[2] = 'S';
											cmd[3] = 'T';
											// DAST sends the phone's current epoch milliseconds as
											// an 8-byte big-endian long (DataOutputStream),
											// followed by 8 padding bytes, keeping the 20-byte
											// size.
											long time= System.currentTimeMillis();
											dos.write(cmd, 0, 4);// "DAST"
											dos.writeLong(time);// system time
											dos.write(mCommandVal, 0, 8);
											Log.d("WifiClient","sendFirstEn !!! + time = "+time);
										}			
										if(sendFormatEn==1) 
										{
											sendFormatEn = 0;	
											// Send the Format command				
											byte[] cmd = new byte[4];
											cmd[0] = 'F';
											cmd[1] = 'M';
											cmd[2] = 'A';
											cmd[3] = 'T';
									
											dos.write(cmd, 0, 4);// "FMAT"
											dos.write(mCommandVal, 0, 16);
											Log.d("WifiClient","sendFormatEn !!!");
										}	
										if(sendPhotoEn==2) 
										{
											sendPhotoEn = 0;
											
											byte[] cmd = new byte[4];
											cmd[0] = 'P';
											cmd[1] = 'S';
											cmd[2] = 'T';
											cmd[3] = 'P';
									
											dos.write(cmd, 0, 4);// "PSTP"
											dos.write(mCommandVal, 0, 16);
											Log.d("WifiClient","sendPhotoEn stop !!!");
										}	
										if(sendDownloadEn==1) 
										{
											sendDownloadEn = 0;

											// One LOAD is sent for each index whose
											// MainActivity.ad.mImgChosen value is 1 or 5. Each
											// carries the name and the size of any local copy.
											for(i=0;i<MainActivity.ad.mImgChosen.size();i++) 
											{											
												if(MainActivity.ad.mImgChosen.elementAt(i) == 1||MainActivity.ad.mImgChosen.elementAt(i) == 5) 
												{																								
													// Send the download command					
													a = new byte[4];
													a[0] = 'L';
													a[1] = 'O';
													a[2] = 'A';
													a[3] = 'D';			
													b = MainActivity.ad.mImgName.elementAt(i).getBytes();
													int nameLen = b.length;
													k = 0;
													// Looks for an existing local copy in the ssid-named
													// folder under the external DCIM directory. A file
													// matches when its name without the last four
													// characters equals the requested name; if several
													// match, the last one listed sets k.
													File SDCardpath = Environment.getExternalStorageDirectory();
													File tempf = new File(SDCardpath.getAbsolutePath() + "/DCIM/US360_Viewer/"+MainActivity.ssid);
													File[] tempList = tempf.listFiles();
													if (tempList != null && tempList.length > 0) 
													{
														for (File file : tempList) 
														{
															String fileName = file.getName();
															// Strips a four-character extension such as ".jpg".
															// A file name shorter than four characters makes
															// substring throw, which the loop's catch handles by
															// disconnecting.
															String fname = fileName.substring(0, fileName.length() - 4);
															if (MainActivity.ad.mImgName.elementAt(i).equals(fname)) 
															{
																// k stays 0 when there is no local copy or no
																// folder; listFiles returns null for a missing
																// folder, and the check above skips that case.
																k = (int)file.length();
															}
														}
													}
							
									
													dos.write(a, 0, 4);// "LOAD"
													// The declared length is nameLen+16; for example, an
													// 8-byte name gives 24.
													dos.writeInt(nameLen+4+4+4+4);// length
													dos.writeInt(nameLen);// name length
													dos.write(b);// name
													dos.writeInt(k);// local file size
													Log.d("WifiClient","sendDownloadName = "+MainActivity.ad.mImgName.elementAt(i)+" , fileSize = "+k);
												}
											}
											
											// LDOK closes the list of LOAD entries. DownloadCount
											// is reset below so that byte progress starts from
											// zero.
											a = new byte[4];
											a[0] = 'L';
									        a[1] = 'D';
									        a[2] = 'O';
									        a[3] = 'K';			
											
											dos.write(a, 0, 4);// "LDOK"
											dos.write(mCommandVal, 0, 16);
											Log.d("WifiClient","sendDownload start !!!");
											DownloadCount = 0;
										}	
										
										if(sendDownloadEn==2) 
										{
											sendDownloadEn = 0;
																								
											// Send the download stop command					
											a = new byte[4];
											a[0] = 'L';
									        a[1] = 'D';
									        a[2] = 'S';
									        a[3] = 'P';			
									
											dos.write(a, 0, 4);// "LDSP"
											dos.write(mCommandVal, 0, 16);
											Log.d("WifiClient","sendDownload stop !!!");
										}							

										if(sendCaptureModeEn==1) 
										{
											sendCaptureModeEn = 0;		
											// Send the Capture Mode command				
											byte[] cmd = new byte[4];
											cmd[0] = 'C';
											cmd[1] = 'P';
											cmd[2] = 'M';
											cmd[3] = 'D';
									
											dos.write(cmd, 0, 4);// "CPMD"
											// CPMD, TLMD and SHAR send their value with writeInt
											// (big-endian), then 12 padding bytes.
											dos.writeInt(mCapMode);// Mode
											dos.write(mCommandVal, 0, 12);
											Log.d("WifiClient","mCapMode = "+mCapMode);
										}	
										
										if(sendTimeLapseEn==1) 
										{
											sendTimeLapseEn = 0;	
											// Send the Time Lapse command				
											byte[] cmd = new byte[4];
											cmd[0] = 'T';
											cmd[1] = 'L';
											cmd[2] = 'M';
											cmd[3] = 'D';
									
											dos.write(cmd, 0, 4);// "TLMD"
											dos.writeInt(mTimeLapse);// value
											dos.write(mCommandVal, 0, 12);
											Log.d("WifiClient","mTimeLapse = "+mTimeLapse);
										}	
										
										if(sendRecStateEn==1) 
										{
											sendRecStateEn = 0;
											// Send the Record State command				
											byte[] cmd = new byte[4];
											cmd[0] = 'G';
											cmd[1] = 'R';
											cmd[2] = 'E';
											cmd[3] = 'C';
									
											dos.write(cmd, 0, 4);// "GREC"
											dos.write(mCommandVal, 0, 16);
											Log.d("WifiClient","sendRecStateEn = 1");
										}			
										
										if(sendSharpnessEn==1) 
										{
											sendSharpnessEn = 0;	
											// Send the Sharpness command				
											byte[] cmd = new byte[4];
											cmd[0] = 'S';
											cmd[1] = 'H';
											cmd[2] = 'A';
											cmd[3] = 'R';
									
											dos.write(cmd, 0, 4);// "SHAR"
											dos.writeInt(mSharpness);// value
											dos.write(mCommandVal, 0, 12);
											Log.d("WifiClient","sendSharpnessEn = "+mSharpness);
										}							
										
										if(sendGsensorNewEn==1) 
										{
											sendGsensorNewEn = 0;			
											//new GSENSOR
											dos.write(new SocketCommandHeader(new byte[]{}, 0x18).getBytes());
											// The header declares 0x18 = 24 body bytes: four
											// 4-byte floats (pan, tilt, rotate, wide) and one
											// 8-byte time value.
											dos.writeFloat(mPan);
											dos.writeFloat(mTilt);
											dos.writeFloat(mRotate);
											dos.writeFloat(mWide);
											dos.writeLong(mTime);
										}
											
										if(sendZoneEn==1) 
										{
											sendZoneEn = 0;		
											//send zone
											 String zoneStr = TimeZone.getDefault().getID();
											 byte[] zoneStrBytes = zoneStr.getBytes();
											 int zoneStrBytesLength = zoneStrBytes.length;
											 dos.write(new SocketCommandHeader(new byte[]{}, zoneStrBytesLength).getBytes());
											 dos.write(zoneStrBytes,0,zoneStrBytesLength);
											 Log.d("WifiClient","send zone = "+zoneStr+" , len = "+zoneStrBytesLength);
										}
											
										if(sendDeleteEn==1) 
										{
											sendDeleteEn = 0;	
											// Send the delete command
											for(i=0;i<MainActivity.ad.mImgChosen.size();i++) 
											{
												// Entries with value 1 or 3 are sent. Each gets a
												// header of length 4+len, then the name length and
												// the name; for example, a 12-byte name declares 16.
												if(MainActivity.ad.mImgChosen.elementAt(i) == 1||MainActivity.ad.mImgChosen.elementAt(i) == 3) 
												{			
													b = MainActivity.ad.mImgName.elementAt(i).getBytes();
													int len = b.length;						
													dos.write(new SocketCommandHeader(new byte[]{}, 0x4+len).getBytes());	
													dos.writeInt(len);// name length
													dos.write(b);// name
													
													Log.d("WifiClient","sendDeleteName = "+MainActivity.ad.mImgName.elementAt(i));
													// Local entries are removed by value, taking the
													// elements found at index i in the MainActivity.ad
													// lists. Vector.remove(Object) drops only the first
													// equal element.
													mImage.remove(MainActivity.ad.mImage.elementAt(i));
													mImgName.remove(MainActivity.ad.mImgName.elementAt(i));
													mFileSize.remove(MainActivity.ad.mFileSize.elementAt(i));
												}
											}										
											// An empty-body header follows the last name.
											dos.write(new SocketCommandHeader(new byte[]{}, 0x0).getBytes());
											Log.d("WifiClient","sendDeleteEn !!!");
										}
										
										
										if(sendWifiDisableTimeEn==1) 
										{
											sendWifiDisableTimeEn = 0;
											// Every simple int setting below uses the same shape:
											// a header declaring 4 body bytes, then one writeInt.
											dos.write(new SocketCommandHeader(new byte[]{}, 0x4).getBytes());	
											dos.writeInt(wifiDisableTime);
											Log.d("WifiClient","sendWifiDisableTime = "+wifiDisableTime);
										}
										
										if(sendCaptureCntEn==1) 
										{
											sendCaptureCntEn = 0;
											dos.write(new SocketCommandHeader(new byte[]{}, 0x4).getBytes());	
											dos.writeInt(captureCnt);
											Log.d("WifiClient","sendCaptureCnt = "+captureCnt);
										}
									
										if(sendEthernetSettingsEn==1) 
										{
											sendEthernetSettingsEn = 0;
											byte[] BytesIP 				=  netIP.getBytes();
									    	int BytesIPLength 			=  BytesIP.length;
									    	byte[] BytesMask 			=  netMask.getBytes();
									    	int BytesMaskLength 		=  BytesMask.length;
									    	byte[] BytesGateway 		=  netGateway.getBytes();
									    	int BytesGatewayLength 		=  BytesGateway.length;
									    	byte[] BytesDNS 			=  netDNS.getBytes();
									    	int BytesDNSLength 			=  BytesDNS.length;
									    	// 4 for netMode, plus a 4-byte length and the bytes
									    	// for each of the four strings. For example, strings
									    	// of 12, 13, 11 and 7 bytes give 4+16+17+15+11 = 63.
									    	int dataLength = 4 + 4+BytesIPLength + 4+BytesMaskLength + 4+BytesGatewayLength + 4+BytesDNSLength;
									    	dos.write(new SocketCommandHeader(new byte[]{}, dataLength).getBytes());
									    	dos.writeInt(netMode);
									    	dos.writeInt(BytesIPLength);
									    	dos.write(BytesIP, 0, BytesIPLength);
									    	dos.writeInt(BytesMaskLength);
									    	dos.write(BytesMask, 0, BytesMaskLength);
									    	dos.writeInt(BytesGatewayLength);
									    	dos.write(BytesGateway, 0, BytesGatewayLength);
									    	dos.writeInt(BytesDNSLength);
									    	dos.write(BytesDNS, 0, BytesDNSLength);
						 					Log.d("WifiClient","sendEthernetSettings = "+netMode+""+netIP+" , mask = "+netMask+" , Gateway = "+netGateway+" , DNS = "+netDNS);
										}
										
										if(sendChangeFPSEn==1) 
										{
											sendChangeFPSEn = 0;
											dos.write(new SocketCommandHeader(new byte[]{}, 0x4).getBytes());	
											dos.writeInt(FPS);
											Log.d("WifiClient","sendChangeFPS = "+FPS);
										}
										
										if(sendH264En==1) 
										{
											sendH264En = 0;
											dos.write(new SocketCommandHeader(new byte[]{}, 0).getBytes());
											Log.d("WifiClient","");
										}
										
										if(sendMediaPortEn==1) 
										{
											sendMediaPortEn = 0;
											dos.write(new SocketCommandHeader(new byte[]{}, 0x4).getBytes());	
											dos.writeInt(mPort);
											Log.d("WifiClient","sendMediaPort = "+mPort);
										}
										
										if(sendDrivingRecordEn==1) 
										{
											sendDrivingRecordEn = 0;
											dos.write(new SocketCommandHeader(new byte[]{}, 0x4).getBytes());	
											dos.writeInt(mDrivingRecord);
											Log.d("WifiClient","sendDrivingRecord = "+mDrivingRecord);
										}
										
										if(sendWifiChannelEn==1) 
										{
											sendWifiChannelEn = 0;
											dos.write(new SocketCommandHeader(new byte[]{}, 0x4).getBytes());	
											dos.writeInt(mWifiChannel);
											Log.d("WifiClient","sendWifiChannel = "+mWifiChannel);
										}
										
										if(sendEPFreqEn==1) 
										{
											sendEPFreqEn = 0;
											dos.write(new SocketCommandHeader(new byte[]{}, 0x4).getBytes());	
											dos.writeInt(mEPFreq);
											Log.d("WifiClient","sendEPFreq = "+mEPFreq);
										}
										
										if(sendFanCtrlEn==1) 
										{
											sendFanCtrlEn = 0;
											dos.write(new SocketCommandHeader(new byte[]{}, 0x4).getBytes());	
											dos.writeInt(mFanCtrl);
											Log.d("WifiClient",""+mFanCtrl);
										}
										
										if(sendStopEn==1) 
										{
											sendStopEn = 0;
											dos.write(new SocketCommandHeader(new byte[]{}, 0x0).getBytes());
											Log.d("WifiClient","sendStopEn = 1");
										}
										
										if(sendWifiConfig==1) 
										{
											sendWifiConfig = 0;
										
											// The header declares 0x0f, then the SSID bytes are
											// written directly followed by the password bytes,
											// with no length fields between them.
											dos.write(new SocketCommandHeader(new byte[]{}, 0x0f).getBytes());	
											dos.write(sendWifiConfigSsid.getBytes());
											dos.write(sendWifiConfigPwd.getBytes());
											
											Log.d("WifiClient","sendWifiConfig = 1");
										}
										
										// GPS goes out only while MainActivity.getGPSService is
										// true. If mGPSLocation is still null, both flags stay
										// raised and the check repeats on the next pass.
										if(sendGPSEn==1 && MainActivity.getGPSService) 
										{	
											// GPS Start Initial
											if(sendGPSInit==1) 
											{
												mGPSLocation = MainActivity.NowLocation;
											}
											
											if(mGPSLocation!=null) 
											{
												// 0x18 = 24 bytes: latitude, longitude and altitude
												// as three 8-byte doubles.
												dos.write(new SocketCommandHeader(new byte[]{}, 0x18).getBytes());
												dos.writeDouble(mGPSLocation.getLatitude());
												dos.writeDouble(mGPSLocation.getLongitude());
												dos.writeDouble(mGPSLocation.getAltitude());
												sendGPSInit = 0;
												sendGPSEn = 0;
											}
										}
										
										if(sendAudioEn==1) 
										{
											sendAudioEn = 0;
										
											
											// The body length is 16 for the fixed fields (an
											// 8-byte timestamp and two ints) plus audioBufSize.
											// For example, 1024 audio bytes declare 1040.
											dos.write(new SocketCommandHeader(new byte[]{}, 0x10+audioBufSize).getBytes());
											dos.writeLong(audioST);
											dos.writeInt(readBufSize);
											dos.writeInt(audioBufSize);
											dos.write(audioBuf);
										}							
										
										if(sendColorCtrlEn==1) 
										{
											sendColorCtrlEn = 0;
											dos.write(new SocketCommandHeader(new byte[]{}, 0x4).getBytes());	
											dos.writeInt(mColorCtrl);
											Log.d("WifiClient","sendColorCtrl = "+mColorCtrl);
										}				
										
										if(sendAutoGlobalPhiAdjEn==1) 
										{
											sendAutoGlobalPhiAdjEn = 0;
											dos.write(new SocketCommandHeader(new byte[]{}, 0x4).getBytes());	
											dos.writeInt(mAutoGlobalPhiAdj);
											Log.d("WifiClient","sendAutoGlobalPhiAdjEn = "+sendAutoGlobalPhiAdjEn);
										}				
										
										if(sendAGPAOneTimeEn==1) 
										{
											sendAGPAOneTimeEn = 0;
											dos.write(new SocketCommandHeader(new byte[]{}, 0x4).getBytes());	
											dos.writeInt(mAGPAOneTime);
											Log.d("WifiClient","sendAGPAOneTimeEn = "+sendAGPAOneTimeEn);
										}
										
										if(sendEthStateEn==1) 
										{
											sendEthStateEn = 0;
											dos.write(new SocketCommandHeader(new byte[]{}, 0).getBytes());	
										}
							
										// Called last, so commands queued inside the decoder
										// follow all the flagged commands of this pass on the same
										// stream.
										socketCmdDecoder.checkSendCmd(dos);
									}
									// Runs for every idCheck mode, so headers written in mode 1 or
									// 3 are also pushed out on this pass.
									dos.flush();
								}
								
								// input from in
								if(in.available() > 0)
								{
									
									// The available() check above means this read has data ready;
									// it returns at most the 1572864 bytes socketInput can hold.
									int nLen = in.read(socketInput);
									if(nLen > 0)
									{	
									
										// Any received bytes, even a partial message, count as
										// activity for the 10-second watchdog.
										lstTimeConnect = System.currentTimeMillis();
										// The new bytes are appended only if the queue stays below
										// 3145728 bytes. For example, 3,000,000 queued plus
										// 200,000 read overflows, and the else branch below drops
										// the connection.
										if(socketOst + nLen < 1572864*2)
										{
											System.arraycopy(socketInput, 0, socketDataQ, socketOst, nLen);
											
											socketOst = socketOst+nLen;
											// repeat the pass while it takes a complete message, as one read may hold several of a kind
											for(int ost = 0; socketOst > 0 && socketOst != ost; )
											{
											// ost records the fill level at the start of each
											// pass. The loop stops when a whole pass consumes
											// nothing, which happens when the front holds an
											// incomplete or unrecognized message, and resumes
											// after the next read.
											ost = socketOst;
										
											// DATA message: a 12-byte signature, a 4-byte body
											// length at offset 12, then the body, 16+i bytes in
											// all. It is consumed only when all of it is in the
											// queue.
											if(socketDataQ[0] == 'D' && socketDataQ[1] == 'A' && socketDataQ[2] == 'T' && socketDataQ[3] == 'A' && socketDataQ[4] == 0x20 && socketDataQ[5] == 0x15 && socketDataQ[6] == 0x11 && socketDataQ[7] == 0x17 && socketDataQ[8] == 'D' && socketDataQ[9] == 'A' && socketDataQ[10] == 'T' && socketDataQ[11] == 'A')
											{
												b = new byte[4];																			
												// Get the size
												for(i=0;i<4;i++) b[i] = socketDataQ[12+i];	
												i = ByteUtil.byte2Int(b);
												
												if(socketOst >= 16+i)
												{
													data = new byte[i];
													for(j=0;j<i;j++) 
													{														
														data[j] = socketDataQ[16+j];
													}																							 																	
													
													Log.d("WifiClient","getDataOK");
													
													//decode the first data
													databin.Bytes2Data(data);
													
													
													// The 16+i bytes just decoded are dropped and the
													// remainder is moved to index 0, so the next
													// signature test starts at a message boundary.
													socketOst = socketOst-(i+16);
														
													// remove the used data
													if(socketOst>0)
													{
														System.arraycopy(socketDataQ, i+16, socketDataQ, 0, socketOst);
													}
													
													getFristOK=1;													
												}																							
											}

											
											// RECS is a fixed 16-byte message: 8 signature bytes,
											// the record state at offset 8 and the record time at
											// offset 12.
											if(socketDataQ[0] == 'R' && socketDataQ[1] == 'E' && socketDataQ[2] == 'C' && socketDataQ[3] == 'S' && socketDataQ[4] == 0x20 && socketDataQ[5] == 0x15 && socketDataQ[6] == 0x12 && socketDataQ[7] == 0x22)
											{
												b = new byte[4];																			
												// Get the state
												for(i=0;i<4;i++) b[i] = socketDataQ[8+i];	
												recState = ByteUtil.byte2Int(b);
												//Get the record time
												for(i=0;i<4;i++) b[i] = socketDataQ[12+i];	
												recTime = ByteUtil.byte2Int(b);
												
												if(socketOst >= 16)
												{
													Log.d("WifiClient","getRecStateOK, recState = "+recState+" , recTime = "+recTime);																								
													
													socketOst = socketOst-16;
														
													// remove the used data
													if(socketOst>0)
													{
														System.arraycopy(socketDataQ, 16, socketDataQ, 0, socketOst);
													}
													
													getRecStateOK=1;													
												}										
											}
											
											// SWAP is a fixed 40-byte message: 8 signature bytes,
											// SD state (4), free size (8), total size (8), power
											// (4) and system time (8); the longs are read
											// big-endian through ByteBuffer.
											if(socketDataQ[0] == 'S' && socketDataQ[1] == 'W' && socketDataQ[2] == 'A' && socketDataQ[3] == 'P' && socketDataQ[4] == 0x20 && socketDataQ[5] == 0x15 && socketDataQ[6] == 0x12 && socketDataQ[7] == 0x22)
											{
												b = new byte[4];	
												a = new byte[8];																		
												// Get the SD state
												for(i=0;i<4;i++) b[i] = socketDataQ[8+i];	
												sd_state = ByteUtil.byte2Int(b);
												//Get the SD free size
												for(i=0;i<8;i++) a[i] = socketDataQ[12+i];	
												ByteBuffer buf = ByteBuffer.wrap(a);
												sd_freesize = buf.getLong();
												//Get the SD total size
												for(i=0;i<8;i++) a[i] = socketDataQ[20+i];	
												buf = ByteBuffer.wrap(a);
												sd_allsize = buf.getLong();
												//Get the Power
												for(i=0;i<4;i++) b[i] = socketDataQ[28+i];	
												power = ByteUtil.byte2Int(b);
												//Get the SystemTime
												for(i=0;i<8;i++) a[i] = socketDataQ[32+i];	
												buf = ByteBuffer.wrap(a);
												systemTime = buf.getLong();
												if(socketOst >= 40)
												{
													Log.d("WifiClient","getDataSwapOK, sd_state = "+sd_state+" , sd_freesize = "+sd_freesize+" , power = "+power+" , systemTime = "+systemTime);																								
													
													socketOst = socketOst-40;
														
													// remove the used data
													if(socketOst>0)
													{
														System.arraycopy(socketDataQ, 40, socketDataQ, 0, socketOst);
													}
													
													getDataSwapOK=1;											
												}																				 									
											}
											
											if(socketDataQ[0] == 'P' && socketDataQ[1] == 'H' && socketDataQ[2] == 'O' && socketDataQ[3] == 'T' && socketDataQ[4] == 0x20 && socketDataQ[5] == 0x15 && socketDataQ[6] == 0x11 && socketDataQ[7] == 0x23)
											{
												b = new byte[4];																			
												// Get the size
												for(i=0;i<4;i++) b[i] = socketDataQ[8+i];	
												// The length is reused from i, the loop counter
												// above, and then gives the body size that follows
												// the 12-byte head.
												i = ByteUtil.byte2Int(b);

												// Only lengths from 1 to 1572863 are accepted, so
												// the copy into photoData cannot exceed the array.
												if(socketOst >= 12+i && i<1572864 && i>0)
												{
													System.arraycopy(socketDataQ, 12, photoData, 0, i);
													photoLen = i;
													getPhotoOK=1;	

													Log.d("WifiClient","getPhotoOK");																								

														
													// remove the used data
													socketOst = socketOst-(i+12);
													if(socketOst>0)
													{
														System.arraycopy(socketDataQ, i+12, socketDataQ, 0, socketOst);					
													}
												}
												
											}
											
											// STHMTOTL carries the total thumbnail count. It
											// starts a new listing: THMCount is reset, the stored
											// names are cleared and getTHMOK is set to 2.
											if(socketDataQ[0] == 'S' && socketDataQ[1] == 'T' && socketDataQ[2] == 'H' && socketDataQ[3] == 'M' && socketDataQ[4] == 'T' && socketDataQ[5] == 'O' && socketDataQ[6] == 'T' && socketDataQ[7] == 'L')
											{
												b = new byte[4];		
												for(i=0;i<4;i++) b[i] = socketDataQ[8+i];	
												THMTotle = ByteUtil.byte2Int(b);											
												if(socketOst >= 12)
												{	
													socketOst = socketOst - 12;
												
													Log.d("WifiClient","getTHMTotle = "+THMTotle);
													
													// remove the used data
													if(socketOst>0)
													{
														System.arraycopy(socketDataQ, 12, socketDataQ, 0, socketOst);					
													}
													Log.d("WifiClient","STHMTOTL, getTHMOK == 2");
													getTHMOK = 2;
													THMCount = 0;
													mTHMFileName.clear();
												}
											}
											
											// A while loop, so that several name records that
											// arrived together are all taken in one pass. It
											// breaks when the front record is still incomplete.
											while(socketDataQ[0] == 'S' && socketDataQ[1] == 'T' && socketDataQ[2] == 'H' && socketDataQ[3] == 'M' && socketDataQ[4] == 0x20 && socketDataQ[5] == 0x15 && socketDataQ[6] == 0x12 && socketDataQ[7] == 0x30)
											{							
												b = new byte[4];		
												for(i=0;i<4;i++) b[i] = socketDataQ[8+i];	
												// Each STHM record is 12+fileNameLen bytes; for
												// example, a 20-byte name makes a 32-byte record.
												int fileNameLen = ByteUtil.byte2Int(b);
												a = new byte[fileNameLen];
												for(i=0;i<fileNameLen;i++) a[i] = socketDataQ[12+i];	
												getTHMFileName = new String(a);												
											
												if(socketOst >= 12+fileNameLen)
												{	
													socketOst = socketOst - (12+fileNameLen);
												
													Log.d("WifiClient","getTHMFileName = "+getTHMFileName);
													
													// remove the used data
													if(socketOst>0)
													{
														System.arraycopy(socketDataQ, 12+fileNameLen, socketDataQ, 0, socketOst);					
													}
											
													mTHMFileName.add(getTHMFileName);
													THMCount++;
										
													// A name record that arrives before STHMTOTL also
													// moves getTHMOK from 0 to 2.
													if(getTHMOK == 0)	
													{												
														Log.d("WifiClient","STHM20151230, getTHMOK == 2");
														getTHMOK = 2;
													}
												}
												else
												{
													break;
												}
											}	
											
											// STHMISOK ends the listing: getTHMOK becomes 1 and
											// THMCount goes back to 0.
											if(socketDataQ[0] == 'S' && socketDataQ[1] == 'T' && socketDataQ[2] == 'H' && socketDataQ[3] == 'M' && socketDataQ[4] == 'I' && socketDataQ[5] == 'S' && socketDataQ[6] == 'O' && socketDataQ[7] == 'K' && socketDataQ[8] == 0x20 && socketDataQ[9] == 0x15 && socketDataQ[10] == 0x12 && socketDataQ[11] == 0x30)
											{
												if(socketOst >= 12)
												{	
													socketOst = socketOst - 12;
												
													Log.d("WifiClient","getTHMOK");
													
													// remove the used data
													if(socketOst>0)
													{
														System.arraycopy(socketDataQ, 12, socketDataQ, 0, socketOst);					
													}
													
													getTHMOK = 1;
													THMCount = 0;			
												}
											}
											
											// SIMGTOTL sets the expected image count, resets
											// ImgCount and sets getImgOK to 2.
											if(socketDataQ[0] == 'S' && socketDataQ[1] == 'I' && socketDataQ[2] == 'M' && socketDataQ[3] == 'G' && socketDataQ[4] == 'T' && socketDataQ[5] == 'O' && socketDataQ[6] == 'T' && socketDataQ[7] == 'L')
											{
												b = new byte[4];		
												for(i=0;i<4;i++) b[i] = socketDataQ[8+i];	
												ImgTotle = ByteUtil.byte2Int(b);											
												if(socketOst >= 12)
												{	
													socketOst = socketOst - 12;
												
													Log.d("WifiClient","getImgTotle = "+ImgTotle);
													
													// remove the used data
													if(socketOst>0)
													{
														System.arraycopy(socketDataQ, 12, socketDataQ, 0, socketOst);					
													}
													
													getImgOK = 2;
													ImgCount = 0;			
												}
											}
											
											
											// SIMG layout: 8 signature bytes, name length j, the
											// name, the file size, the thumbnail length, then the
											// thumbnail, 20+j+len bytes in all. For example, j 12
											// and len 30000 give 30032 bytes.
											if(socketDataQ[0] == 'S' && socketDataQ[1] == 'I' && socketDataQ[2] == 'M' && socketDataQ[3] == 'G' && socketDataQ[4] == ' ' && socketDataQ[5] == 0x15 && socketDataQ[6] == 0x11 && socketDataQ[7] == 0x24)
											{
												b = new byte[4];		
												for(i=0;i<4;i++) b[i] = socketDataQ[8+i];	
												j = ByteUtil.byte2Int(b);		
												
												a = new byte[j];
												for(i=0;i<j;i++) a[i] = socketDataQ[12+i];	
												getImgName = new String(a);	
												
												d1 = new byte[4];		
												for(i=0;i<4;i++) d1[i] = socketDataQ[12+j+i];	
												getImgSize = ByteUtil.byte2Int(d1);		
												
												b1 = new byte[4];
												for(i=0;i<4;i++) b1[i] = socketDataQ[12+j+4+i];	
												THMFrameLen = ByteUtil.byte2Int(b1);																
												
												// Only thumbnails shorter than 1572864 bytes are
												// accepted, so the copy fits ImgData.
												if(socketOst >= 20+j+THMFrameLen && THMFrameLen<1572864)
												{
													System.arraycopy(socketDataQ, 20+j, ImgData, 0, THMFrameLen);
													ImgLen = THMFrameLen;																										
													
													// remove the used data
													socketOst = socketOst-(20+j+THMFrameLen);
													if(socketOst>0)
													{
														System.arraycopy(socketDataQ, 20+j+THMFrameLen, socketDataQ, 0, socketOst);					
													}
													
													int nFlag = 0;
													// A name that fails isPlainFileName is never written
													// to storage and is logged as an error, but the
													// thumbnail is still decoded and listed below.
													if(isPlainFileName(getImgName))
													{
														nFlag = datadownload.writeTempFile(MainActivity.ssid,getImgName,getImgSize,ImgData,ImgLen);
													}
													else
													{
														nFlag = 1;
													}
													if(nFlag == 1)
													{
														Log.d("WifiClient","Write Cache File: "+getImgName+", Error!");
													}
													
													Log.d("WifiClient","getImgName = "+getImgName+" , fileSize = "+getImgSize+" , ImgLen = "+ImgLen);				
													
													//decode thumb image
													BitmapFactory.Options options = new BitmapFactory.Options();
													options.inPreferredConfig = Bitmap.Config.ARGB_8888;
													options.inPurgeable = true;
													options.inInputShareable  = true;													
													
													// BitmapFactory.decodeByteArray returns null for
													// bytes it cannot decode, and that null is stored in
													// mImage as is.
													Bitmap photo = BitmapFactory.decodeByteArray(ImgData, 0, ImgLen, options);
													// All three vectors are inserted at the same index
													// ImgCount, which keeps them aligned by position.
													mImage.add(ImgCount, photo);
													mImgName.add(ImgCount, getImgName);	
													mFileSize.add(ImgCount, getImgSize);	
													
													getImgOK = 2;
												}
											}	
											
											// SIMGISOK ends the image listing and sets getImgOK to
											// 1.
											if(socketDataQ[0] == 'S' && socketDataQ[1] == 'I' && socketDataQ[2] == 'M' && socketDataQ[3] == 'G' && socketDataQ[4] == 'I' && socketDataQ[5] == 'S' && socketDataQ[6] == 'O' && socketDataQ[7] == 'K' && socketDataQ[8] == 0x20 && socketDataQ[9] == 0x15 && socketDataQ[10] == 0x11 && socketDataQ[11] == 0x24)
											{
												if(socketOst >= 12)
												{	
													socketOst = socketOst - 12;
												
													Log.d("WifiClient","getImgOK");
													
													// remove the used data
													if(socketOst>0)
													{
														System.arraycopy(socketDataQ, 12, socketDataQ, 0, socketOst);					
													}
													
													getImgOK = 1;
												}
											}
											// DOWNTOTL carries the expected download total, resets
											// the byte counter and sets getDownloadOK to 2.
											if(socketDataQ[0] == 'D' && socketDataQ[1] == 'O' && socketDataQ[2] == 'W' && socketDataQ[3] == 'N' && socketDataQ[4] == 'T' && socketDataQ[5] == 'O' && socketDataQ[6] == 'T' && socketDataQ[7] == 'L')
											{
												b = new byte[4];		
												for(i=0;i<4;i++) b[i] = socketDataQ[8+i];	
												DownloadTotle = ByteUtil.byte2Int(b);											
												if(socketOst >= 12)
												{	
													socketOst = socketOst - 12;
												
													Log.d("WifiClient","getDownloadTotle = "+DownloadTotle);
													
													// remove the used data
													if(socketOst>0)
													{
														System.arraycopy(socketDataQ, 12, socketDataQ, 0, socketOst);					
													}
													
													DownloadCount = 0;	
													getDownloadOK = 2;
												}
											}
											
											// DOWN chunk layout: 8 signature bytes, name length j,
											// the name, the data length, then the data, 16+j+len
											// bytes in all. Lengths up to 1572864 are accepted,
											// which fits downloadData.
											if(socketDataQ[0] == 'D' && socketDataQ[1] == 'O' && socketDataQ[2] == 'W' && socketDataQ[3] == 'N' && socketDataQ[4] == 0x20 && socketDataQ[5] == 0x15 && socketDataQ[6] == 0x11 && socketDataQ[7] == 0x27)
											{
												b = new byte[4];		
												for(i=0;i<4;i++) b[i] = socketDataQ[8+i];	
												j = ByteUtil.byte2Int(b);		
												
												a = new byte[j];
												for(i=0;i<j;i++) a[i] = socketDataQ[12+i];	
												getDownloadFileName = new String(a);	
												
												b1 = new byte[4];
												for(i=0;i<4;i++) b1[i] = socketDataQ[12+j+i];	
												THMFrameLen = ByteUtil.byte2Int(b1);																
												
												if(socketOst >= 16+j+THMFrameLen && THMFrameLen<=1572864)
												{												
													System.arraycopy(socketDataQ, 16+j, downloadData, 0, THMFrameLen);												 											
													
													// remove the used data
													socketOst = socketOst-(16+j+THMFrameLen);
													if(socketOst>0)
													{
														System.arraycopy(socketDataQ, 16+j+THMFrameLen, socketDataQ, 0, socketOst);					
													}
													
													Log.d("WifiClient","Download Len = "+THMFrameLen);
													Log.d("WifiClient","Download FileName = "+getDownloadFileName);
													
													int nFlag = 0;
													// As with thumbnails, a name with a path element is
													// never passed to writeFile and is logged as a
													// failed download.
													if(isPlainFileName(getDownloadFileName))
													{
														nFlag = datadownload.writeFile(MainActivity.ssid,getDownloadFileName,downloadData,THMFrameLen);
													}
													else
													{
														nFlag = 1;
													}
													
													if(nFlag == 1)
													{
														Log.d("WifiClient","Download File: "+getDownloadFileName+", Error!");
													}
													
													// Progress counts bytes; for example, two chunks of
													// 500000 and 300000 leave DownloadCount at 800000.
													DownloadCount = DownloadCount+THMFrameLen;
													getDownloadOK = 2;
												}
											}
											
											if(socketDataQ[0] == 'D' && socketDataQ[1] == 'O' && socketDataQ[2] == 'W' && socketDataQ[3] == 'N' && socketDataQ[4] == 'I' && socketDataQ[5] == 'S' && socketDataQ[6] == 'O' && socketDataQ[7] == 'K' && socketDataQ[8] == 0x20 && socketDataQ[9] == 0x15 && socketDataQ[10] == 0x11 && socketDataQ[11] == 0x30)
											{
												if(socketOst >= 12)
												{	
													socketOst = socketOst - 12;
												
													// DOWNISOK ends the transfer and sets getDownloadOK
													// to 1.
													getDownloadOK = 1;
													Log.d("WifiClient","getDownloadOK");
													// remove the used data
													System.arraycopy(socketDataQ, 12, socketDataQ, 0, socketOst);					
												}
											}
											
											if(socketDataQ[0] == 'D' && socketDataQ[1] == 'E' && socketDataQ[2] == 'L' && socketDataQ[3] == 'E' && socketDataQ[4] == 'I' && socketDataQ[5] == 'S' && socketDataQ[6] == 'O' && socketDataQ[7] == 'K' && socketDataQ[8] == 0x20 && socketDataQ[9] == 0x15 && socketDataQ[10] == 0x12 && socketDataQ[11] == 0x03)
											{
												if(socketOst >= 12)
												{	
													socketOst = socketOst - 12;
												
													// DELEISOK confirms the delete request sent by the
													// delete pass and sets getDeleteOK to 1.
													getDeleteOK = 1;
													Log.d("WifiClient","getDeleteOK");
													// remove the used data
													System.arraycopy(socketDataQ, 12, socketDataQ, 0, socketOst);					
												}
											}
											
										
											
											// Data block with a 4-byte marker and a 4-byte length,
											// then the body. It is accepted only for lengths from
											// 1 to 1572863.
											if(socketDataQ[0] == 0x20 && socketDataQ[1] == 0x15 && socketDataQ[2] == 0x08 && socketDataQ[3] == 0x14)
											{
												b = new byte[4];
												
												for(i=0;i<4;i++) b[i] = socketDataQ[4+i];	
												i = ByteUtil.byte2Int(b);
												
												if(socketOst >= 8+i && i<1572864 && i>0)
												{											
													// The block is copied only while mInputLength is 0.
													// Otherwise it is still removed from the queue but
													// discarded, so a pending block is not overwritten.
													if(mInputLength==0) 
													{
														System.arraycopy(socketDataQ, 8, mInputData, 0, i);		
														mInputLength = i;
													}
													
													// remove the used data
													socketOst = socketOst-(i+8);
													
													if(socketOst>0)
													{
														System.arraycopy(socketDataQ, i+8, socketDataQ, 0, socketOst);
													}
												}										
												
											}
											// H.264 packet: a 4-byte marker, a 4-byte length, then
											// the frame. Lengths from 1 to 1049575 are accepted,
											// and key_f is read from queue offset 1004.
											if(socketDataQ[0] == 0x20 && socketDataQ[1] == 0x16 && socketDataQ[2] == 0x04 && socketDataQ[3] == 0x18)
											{
												b = new byte[4];
												
												for(i=0;i<4;i++) b[i] = socketDataQ[4+i];	
												int len = ByteUtil.byte2Int(b);
												
												if(socketOst >= 8+len && len<1049576 && len>0)
												{
													a = new byte[4];
													System.arraycopy(socketDataQ, 1004, a, 0, 4);
													key_f = ByteUtil.byte2Int(a);			
													
													if(key_f<0||key_f>1)
													{
														key_f = 1;
														
														Log.d("WifiClientThread","Err! key_f="+key_f);
													}
													
													// A key frame clears rtspState, so frames dropped
													// after an overflow resume at the next key frame.
													if(key_f == 1)
													{
														rtspState = 0;													
													}																																																			

													if(rtspState == 0)							 																					
													{
														int tmpIdx1 = 0;
														// Computes where h264_idx1 would move next; for
														// example, 7 wraps to 0 with 8 slots.
														if(h264_idx1 < DECODER_BUFFER_MAX-1)
														{
															tmpIdx1 = h264_idx1+1;
														}
														else
														{
															tmpIdx1 = 0;
														}
														
														// ring buffer full: drop frames until the next key frame
														if(tmpIdx1 == h264_idx2)
														{
															// For example, with h264_idx1 3 and h264_idx2 4,
															// storing this frame would make the two indexes
															// equal, which would look empty. The frame is
															// dropped instead and dropping continues until a key
															// frame.
															rtspState = 1;
															Log.e("WifiClientThread","idx1="+h264_idx1+" idx2="+h264_idx2);
														}
														
														if(rtspState == 0)
														{														
															if(len < 1572864*2)
															{
																// For example, with h264_ofst at 3,100,000 and a
																// 60,000-byte frame, the sum reaches 3145728, so
																// this frame is written at offset 0.
																if(h264_ofst+len >= 1572864*2)																	
																{
																	h264_ofst = 0;
																}
																
																System.arraycopy(socketDataQ, 8, h264_buff, h264_ofst, len);
																
																// The slot's start and size are written before
																// h264_idx1 advances, so the slot is complete when
																// the index moves past it.
																h264_dptr[h264_idx1] = h264_ofst;
																h264_size[h264_idx1] = len;																
																
																h264_ofst = h264_ofst + len;
																if(h264_idx1 < DECODER_BUFFER_MAX-1)																	
																{
																	h264_idx1++;
																}
																else
																{
																	h264_idx1 = 0;
																}
															}
														}
													}

													// remove the used data
													socketOst = socketOst-(len+8);
													
													// The packet leaves the queue whether it was stored
													// or dropped, so a full ring never blocks later
													// messages.
													if(socketOst>0)
													{
														System.arraycopy(socketDataQ, len+8, socketDataQ, 0, socketOst);
													}
												}												
											}
									
											// 16-byte header format. It is handled only once 16
											// bytes are present; Bytes2Data fills the header
											// fields and checkHeader validates them.
											if(socketOst >= 16 && socketDataQ[0] == 0x20 && socketDataQ[1] == 0x16 && socketDataQ[2] == 0x03 && socketDataQ[3] == 0x11)
											{
												bHeader = new byte[16];
												System.arraycopy(socketDataQ, 0, bHeader, 0, 16);
												cmdHeader = new SocketCommandHeader();
												cmdHeader.Bytes2Data(bHeader);
												
												if(cmdHeader.checkHeader()) {
													if(cmdHeader.keyword[0] == 'F'&& cmdHeader.keyword[1] == 'D'
															&& cmdHeader.keyword[2] == 'B'&& cmdHeader.keyword[3] == 'K') 
													{
														int dataLen = cmdHeader.dataLength;
														// continue skips the rest of this pass. If nothing
														// was consumed earlier in the pass, socketOst still
														// equals ost, the for condition fails, and parsing
														// waits for more bytes.
														if(socketOst < 16+dataLen) {
															continue;
														}
														// FDBK body: a 4-byte action code followed by a
														// 4-byte int value.
														System.arraycopy(socketDataQ, 16, getFeedBackAction, 0, 4);
														a = new byte[4];
														System.arraycopy(socketDataQ, 16+4, a, 0, 4);
														getFeedBackValue = ByteUtil.byte2Int(a);
														getFeedBackEn = 1;
														Log.d("WifiClient","getFeedBack : action = "+getFeedBackAction+" , value = "+getFeedBackValue);
														socketOst = socketOst-(16+dataLen);
														if(socketOst>0)
														{
															System.arraycopy(socketDataQ, 16+dataLen, socketDataQ, 0, socketOst);
														}
													} else if(cmdHeader.keyword[0] == 'W'&& cmdHeader.keyword[1] == 'F'
															&& cmdHeader.keyword[2] == 'Q'&& cmdHeader.keyword[3] == 'T') {
														int dataLen = cmdHeader.dataLength;
														if(socketOst < 16+dataLen) {
															continue;
														}
														// Any WFQT message, whatever its body, moves
														// MainActivity.getWifiQuest from 0 to 1; the body is
														// then dropped.
														if(MainActivity.getWifiQuest == 0) 									// 获取到了请求
														{
															MainActivity.getWifiQuest = 1;
															Log.d("WifiClient","getWifiQuest = 1");
														}
														socketOst = socketOst-(16+dataLen);
														if(socketOst>0)
														{
															System.arraycopy(socketDataQ, 16+dataLen, socketDataQ, 0, socketOst);
														}
													} else if(cmdHeader.keyword[0] == 'W'&& cmdHeader.keyword[1] == 'F'
															&& cmdHeader.keyword[2] == 'P'&& cmdHeader.keyword[3] == 'W') {
														int dataLen = cmdHeader.dataLength;
														if(socketOst < 16+dataLen) {
															continue;
														}
														// WFPW: the first 8 body bytes become the string in
														// the default charset, and getWifiPwdEn is raised.
														a = new byte[8];
														System.arraycopy(socketDataQ, 16, a, 0, 8);
														getWifiPwdValue = new String(a);
														getWifiPwdEn = 1;
														Log.d("WifiClient","getWifiPwd : value received");
														socketOst = socketOst-(16+dataLen);
														if(socketOst>0)
														{
															System.arraycopy(socketDataQ, 16+dataLen, socketDataQ, 0, socketOst);
														}
													} else if(cmdHeader.keyword[0] == 'I'&& cmdHeader.keyword[1] == 'D'
															&& cmdHeader.keyword[2] == 'C'&& cmdHeader.keyword[3] == 'K') {
														int dataLen = cmdHeader.dataLength;
														if(socketOst < 16+dataLen) {
															continue;
														}
														// IDCK carries the new idCheck, then reConnectWifi.
														// The idCheck value changes which commands the next
														// send pass writes, and a reConnectWifi of 1 ends
														// the loop on its next iteration.
														a = new byte[4];
														System.arraycopy(socketDataQ, 16, a, 0, 4);
														MainActivity.idCheck = ByteUtil.byte2Int(a);
														Log.d("WifiClient","getIdCheck : value = "+MainActivity.idCheck);
														a = new byte[4];
														System.arraycopy(socketDataQ, 16+4, a, 0, 4);
														MainActivity.reConnectWifi = ByteUtil.byte2Int(a);
														if(MainActivity.reConnectWifi == 1) {
															disconnect = 1;
														}
														Log.d("WifiClient","reConnectWifi : value = "+MainActivity.reConnectWifi);
														socketOst = socketOst-(16+dataLen);
														if(socketOst>0)
														{
															System.arraycopy(socketDataQ, 16+dataLen, socketDataQ, 0, socketOst);
														}
													} else if(cmdHeader.keyword[0] == 'E'&& cmdHeader.keyword[1] == 'T'
															&& cmdHeader.keyword[2] == 'H'&& cmdHeader.keyword[3] == 'S') {
														int dataLen = cmdHeader.dataLength;
														if(socketOst < 16+dataLen) {
															continue;
														}
														// ETHS body: connection state, address length, then
														// the address bytes, which start at queue offset 24
														// (16 header bytes plus two ints).
														a = new byte[4];
														System.arraycopy(socketDataQ, 16, a, 0, 4);
														eth_connect = ByteUtil.byte2Int(a);
														System.arraycopy(socketDataQ, 16+4, a, 0, 4);
														int ipLen = ByteUtil.byte2Int(a);
														b = new byte[ipLen];
														for(i=0;i<ipLen;i++) b[i] = socketDataQ[24+i];
														eth_ip = new String(b);
														Log.d("WifiClient","reEthState : eth_connect = "+eth_connect+""+eth_ip);
														socketOst = socketOst-(16+dataLen);
														if(socketOst>0)
														{
															System.arraycopy(socketDataQ, 16+dataLen, socketDataQ, 0, socketOst);
														}
													}
												} else {
													Log.d("WifiClient","Check New Command Error!-----------------------------------------");
													Log.d("WifiClient","Check New Command Error! socketOst = "+socketOst);
													Log.d("WifiClient","Check New Command Error! version = "+cmdHeader.version);
													Log.d("WifiClient","Check New Command Error! keyword = "+cmdHeader.keyword);
													Log.d("WifiClient","Check New Command Error! dataLength = "+cmdHeader.dataLength);
													Log.d("WifiClient","Check New Command Error! checkSum = "+cmdHeader.checkSum);
													Log.d("WifiClient","Check New Command Error!-----------------------------------------");
													// A header that fails checkHeader discards the whole
													// queue, because there is no length to skip past it
													// safely.
													socketOst = 0;
												}
											}
											
											// 32-byte status header format. Its sourceId is
											// compared with the ids stored in
											// socketCmdDecoder.socketCmdStatus, so a repeated
											// status with the same id is applied only once.
											if(socketOst >= 32 && socketDataQ[0] == 0x20 && socketDataQ[1] == 0x17 && socketDataQ[2] == 0x03 && socketDataQ[3] == 0x16)
											{
												bHeader = new byte[32];
												System.arraycopy(socketDataQ, 0, bHeader, 0, 32);
												cmdStatusHeader = new SocketCmdStatusHeader();
												cmdStatusHeader.Bytes2Data(bHeader);
												
												if(cmdStatusHeader.checkHeader()) {
													if(cmdStatusHeader.keyword[0] == 'F'&& cmdStatusHeader.keyword[1] == 'D'
															&& cmdStatusHeader.keyword[2] == 'B'&& cmdStatusHeader.keyword[3] == 'K') 
													{
														int dataLen = cmdStatusHeader.dataLength;
														if(socketOst < 32+dataLen) {
															continue;
														}
														
														// A 4-character type follows the header at offset 32
														// and selects what the status updates.
														c = new byte[4];
														System.arraycopy(socketDataQ, 32, c, 0, 4);
														String type = new String(c);
														// RECE marks recording as started in the decoder and
														// in MainActivity, and seeds MainActivity.count with
														// the last recTime received from RECS or CAMO.
														if("RECE".equals(type)) {
															if(socketCmdDecoder.socketCmdStatus.tId_Record != cmdStatusHeader.sourceId) {
																socketCmdDecoder.socketCmdStatus.tId_Record = cmdStatusHeader.sourceId;
																socketCmdDecoder.socketCmdStatus.recStatus = 0;
																MainActivity.camera_switch = 1;
																socketCmdDecoder.socketCmdStatus.f_recStatus = 1;
																socketCmdDecoder.socketCmdStatus.p_recStatus = 1;
																MainActivity.mRecordEn = 1;
																MainActivity.temp = 1;
																MainActivity.count = recTime;
																MainActivity.checkCameraUI = true;
															}
														} else if("RECD".equals(type)) {
															if(socketCmdDecoder.socketCmdStatus.tId_Record != cmdStatusHeader.sourceId) {
																socketCmdDecoder.socketCmdStatus.tId_Record = cmdStatusHeader.sourceId;
																socketCmdDecoder.socketCmdStatus.recStatus = 0;
																MainActivity.camera_switch = 1;
																socketCmdDecoder.socketCmdStatus.f_recStatus = 0;
																socketCmdDecoder.socketCmdStatus.p_recStatus = 0;
																MainActivity.mRecordEn = 0;
																MainActivity.checkCameraUI = true;
															}
														} else if("".equals(type)) {
															if(socketCmdDecoder.socketCmdStatus.tId_Thumbnail != cmdStatusHeader.sourceId) {
																socketCmdDecoder.socketCmdStatus.tId_Thumbnail = cmdStatusHeader.sourceId;
																socketCmdDecoder.socketCmdStatus.thmStatus = 0;
															}
														} else if("PHOK".equals(type)) {
															if(socketCmdDecoder.socketCmdStatus.tId_Image != cmdStatusHeader.sourceId) {
																socketCmdDecoder.socketCmdStatus.tId_Image = cmdStatusHeader.sourceId;
																socketCmdDecoder.socketCmdStatus.imgStatus = 0;
															}
														}
														// The status message is dropped whether or not its
														// type was recognized.
														socketOst = socketOst-(32+dataLen);
														if(socketOst>0)
														{
															System.arraycopy(socketDataQ, 32+dataLen, socketDataQ, 0, socketOst);
														}														
													}
												} else {
													Log.d("WifiClient","Check New Cmd Status Error!-----------------------------------------");
													Log.d("WifiClient","Check New Cmd Status Error! socketOst = "+socketOst);
													Log.d("WifiClient","Check New Cmd Status Error! version = "+cmdStatusHeader.version);
													Log.d("WifiClient","Check New Cmd Status Error! keyword = "+cmdStatusHeader.keyword);
													Log.d("WifiClient","Check New Cmd Status Error! dataLength = "+cmdStatusHeader.dataLength);
													Log.d("WifiClient","Check New Cmd Status Error! sourceId = "+cmdStatusHeader.sourceId);
													Log.d("WifiClient","Check New Cmd Status Error! targetId = "+cmdStatusHeader.targetId);
													Log.d("WifiClient","Check New Cmd Status Error! reserve1 = "+cmdStatusHeader.reserve1);
													Log.d("WifiClient","Check New Cmd Status Error! reserve2 = "+cmdStatusHeader.reserve2);
													Log.d("WifiClient","Check New Cmd Status Error! checkSum = "+cmdStatusHeader.checkSum);
													Log.d("WifiClient","Check New Cmd Status Error!-----------------------------------------");
													socketOst = 0;
												}
											}
											
											// Second 32-byte status header format, decoded by
											// SocketCmdStatusHeader2 with the same checkHeader
											// rule.
											if(socketOst >= 32 && socketDataQ[0] == 0x20 && socketDataQ[1] == 0x17 && socketDataQ[2] == 0x03 && socketDataQ[3] == 0x29)
											{
												bHeader = new byte[32];
												System.arraycopy(socketDataQ, 0, bHeader, 0, 32);
												cmdStatusHeader2 = new SocketCmdStatusHeader2();
												cmdStatusHeader2.Bytes2Data(bHeader);
												
												if(cmdStatusHeader2.checkHeader()) {
													// CAMO body, as ints from offset 32: camera type, an
													// unused int, record status, record time and
													// time-lapse mode, 20 bytes in all.
													if(cmdStatusHeader2.keyword[0] == 'C'&& cmdStatusHeader2.keyword[1] == 'A'
															&& cmdStatusHeader2.keyword[2] == 'M'&& cmdStatusHeader2.keyword[3] == 'O') 
													{
														int dataLen = cmdStatusHeader2.dataLength;
														if(socketOst >= 32+dataLen) {
															int camType = -1;
															int p_status = -1;
															a = new byte[4];
															System.arraycopy(socketDataQ, 32, a, 0, 4);
															camType = ByteUtil.byte2Int(a);
															// the value at offset 36 is read but not used
															System.arraycopy(socketDataQ, 36, a, 0, 4);
															ByteUtil.byte2Int(a);
															System.arraycopy(socketDataQ, 40, a, 0, 4);
															p_status = ByteUtil.byte2Int(a);
															
															System.arraycopy(socketDataQ, 40+4, a, 0, 4);
															recTime = ByteUtil.byte2Int(a);
															
															System.arraycopy(socketDataQ, 40+4+4, a, 0, 4);
															MainActivity.timeLapse_mode = ByteUtil.byte2Int(a);
															
															// The camera state is applied only for a new source
															// id. Type 1 with a status of 0 or more copies the
															// record status, type 0 clears recording, and a
															// negative type changes nothing.
															if(socketCmdDecoder.socketCmdStatus.tId_Record != cmdStatusHeader2.sourceId) {
																socketCmdDecoder.socketCmdStatus.tId_Record = cmdStatusHeader2.sourceId;
																socketCmdDecoder.socketCmdStatus.recStatus = 0;
																Log.d("tester"," ");
																Log.d("tester","========================================");
																Log.d("tester","can change camera status, camType = "+camType+", p_status = "+p_status);
																if(camType>-1) {
																	MainActivity.camera_switch = camType;
																	if(camType==1&&p_status>-1)
																	{
																		socketCmdDecoder.socketCmdStatus.f_recStatus = p_status;
																		socketCmdDecoder.socketCmdStatus.p_recStatus = p_status;
																		MainActivity.mRecordEn = p_status;
																		if(p_status==1){
																			MainActivity.temp = 1;
																			MainActivity.count = recTime;
																		}
																	} else if(camType==0)
																	{					
																		socketCmdDecoder.socketCmdStatus.f_recStatus = 0;
																		socketCmdDecoder.socketCmdStatus.p_recStatus = 0;
																		MainActivity.mRecordEn = 0;
																	}
																	
																	MainActivity.checkCameraUI = true;
																	Log.d("tester","checkCameraUI = "+MainActivity.checkCameraUI);
																}
																
															}
															
															socketOst = socketOst-(32+dataLen);
															if(socketOst>0)
															{
																System.arraycopy(socketDataQ, 32+dataLen, socketDataQ, 0, socketOst);
															}
														}
													} else if(cmdStatusHeader2.keyword[0] == 'T'&& cmdStatusHeader2.keyword[1] == 'H'
															&& cmdStatusHeader2.keyword[2] == 'S'&& cmdStatusHeader2.keyword[3] == 'T') 
													{
														int dataLen = cmdStatusHeader2.dataLength;
														if(socketOst >= 32+dataLen) {
															// THST resets both the thumbnail and image statuses
															// when a new source id arrives, so those listings
															// can be requested again.
															if(socketCmdDecoder.socketCmdStatus.tId_Thumbnail != cmdStatusHeader2.sourceId) {
																socketCmdDecoder.socketCmdStatus.tId_Thumbnail = cmdStatusHeader2.sourceId;
																socketCmdDecoder.socketCmdStatus.thmStatus = 0;
																socketCmdDecoder.socketCmdStatus.imgStatus = 0;
															}
															socketOst = socketOst-(32+dataLen);
															if(socketOst>0)
															{
																System.arraycopy(socketDataQ, 32+dataLen, socketDataQ, 0, socketOst);
															}
														}
													} else if(cmdStatusHeader2.keyword[0] == 'D'&& cmdStatusHeader2.keyword[1] == 'T'
															&& cmdStatusHeader2.keyword[2] == 'S'&& cmdStatusHeader2.keyword[3] == 'T') 
													{
														// DTST body from offset 32: SD state (4), free (8),
														// total (8), power (4), system time (8) and FPS (4),
														// 36 bytes in all; it also sets getDataSwapOK.
														int dataLen = cmdStatusHeader2.dataLength;
														if(socketOst >= 32+dataLen) {
															a = new byte[4];
															b = new byte[8];
															System.arraycopy(socketDataQ, 32, a, 0, 4);
															sd_state = ByteUtil.byte2Int(a);
															System.arraycopy(socketDataQ, 32+4, b, 0, 8);
															sd_freesize = ByteUtil.byte2Long(b);
															System.arraycopy(socketDataQ, 32+4+8, b, 0, 8);
															sd_allsize = ByteUtil.byte2Long(b);
															System.arraycopy(socketDataQ, 32+4+8+8, a, 0, 4);
															power = ByteUtil.byte2Int(a);
															System.arraycopy(socketDataQ, 32+4+8+8+4, b, 0, 8);
															systemTime = ByteUtil.byte2Long(b);
															
															
															System.arraycopy(socketDataQ, 32+4+8+8+4+8, a, 0, 4);
															MainActivity.FPS = ByteUtil.byte2Int(a);
															
															
															
															if(socketCmdDecoder.socketCmdStatus.tId_Data != cmdStatusHeader2.sourceId) {
																socketCmdDecoder.socketCmdStatus.tId_Data = cmdStatusHeader2.sourceId;
															}
															getDataSwapOK = 1;
															socketOst = socketOst-(32+dataLen);
															if(socketOst>0)
															{
																System.arraycopy(socketDataQ, 32+dataLen, socketDataQ, 0, socketOst);
															}														
														}
													}
												} else {
													Log.d("WifiClient","Check New Cmd Status2 Error!-----------------------------------------");
													Log.d("WifiClient","Check New Cmd Status2 Error! socketOst = "+socketOst);
													Log.d("WifiClient","Check New Cmd Status2 Error! version = "+cmdStatusHeader2.version);
													Log.d("WifiClient","Check New Cmd Status2 Error! keyword = "+cmdStatusHeader2.keyword);
													Log.d("WifiClient","Check New Cmd Status2 Error! dataLength = "+cmdStatusHeader2.dataLength);
													Log.d("WifiClient","Check New Cmd Status2 Error! sourceId = "+cmdStatusHeader2.sourceId);
													Log.d("WifiClient","Check New Cmd Status2 Error! targetId = "+cmdStatusHeader2.targetId);
													Log.d("WifiClient","Check New Cmd Status2 Error! reserve1 = "+cmdStatusHeader2.reserve1);
													Log.d("WifiClient","Check New Cmd Status2 Error! reserve2 = "+cmdStatusHeader2.reserve2);
													Log.d("WifiClient","Check New Cmd Status2 Error! checkSum = "+cmdStatusHeader2.checkSum);
													Log.d("WifiClient","Check New Cmd Status2 Error!-----------------------------------------");
													socketOst = 0;
												}
											}
											
											}
										}
										else
										{
											// Reached when a read would overflow the queue: the
											// queued bytes are dropped, state becomes 1 and the
											// loop ends.
											Log.d("WifiClient","WifiClient: Err! socketOst="+socketOst+" , nLen="+nLen);
											Log.d("WifiClient","Command Error! socketOst="+socketOst+" , CMD="+socketDataQ[0]+" , "+socketDataQ[1]+" , "+socketDataQ[2]+" , "+socketDataQ[3]);
											socketOst = 0;
											state=1;
											break;
										}
										
									}
									
								}					
							}
							catch(Exception e) 
							{
								// Any exception in a pass, such as an I/O failure after stopThread
								// closes the socket, sets disconnect. The open progress dialogs
								// are dismissed, and the next iteration ends the loop with state
								// 1.
								Log.e("WifiClient", "Exception", e);
								Log.d("WifiClient", "");
								disconnect=1;
								if(MainActivity.pd_albums!=null&&MainActivity.pd_albums.isShowing()) {
									MainActivity.pd_albums.dismiss();
								}
								if(MainActivity.pd_download!=null&&MainActivity.pd_download.isShowing())
								{
									MainActivity.pd_download.dismiss();
								}
								if(MainActivity.pd!=null&&MainActivity.pd.isShowing())
								{
									MainActivity.pd.dismiss();
								}
								if(MainActivity.pd_thm!=null&&MainActivity.pd_thm.isShowing())
								{
									MainActivity.pd_thm.dismiss();
								}
							}
						} // end while
					}
					else
					{
						// Only reached if the streams were not obtained, so nothing is sent or
						// read.
						Log.d("WifiClient","socket | in | os is null");
						state=1;
					}				
				}
			}).start(); // thread for socket input and output

		} catch (UnknownHostException e) {
			// Failures while resolving, connecting or opening streams end here with state 1,
			// before the loop thread starts.
			Log.e("WifiClient", "UnknownHostException(WifiClientThread:1743)", e);	
			state=1;
		} catch (IOException e) {
			Log.e("WifiClient", "IOException(WifiClientThread:1748)", e);	
			state=1;
		} catch (Exception e) {
			Log.e("WifiClient", "Exception(WifiClientThread:1753)", e);		
			state=1;
		}
	} // end function run()
	
	/**
	 * Assigned at the start of run; the send pass and the status replies both use it.
	 */
	SocketCommandDecoder socketCmdDecoder;
	private long lst = 0;   
	/**
	 * 0 until the first bytes arrive, which keeps the receive timeout off until then. After that
	 * it holds the time of the most recent non-empty read.
	 */
	long lstTimeConnect = 0;
}
