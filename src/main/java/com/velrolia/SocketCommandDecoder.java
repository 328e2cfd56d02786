/*
 * Turns pending request flags on a WifiClientThread into bytes on a command stream, one pass per
 * checkSendCmd call. Four requests are checked in a fixed order (record, thumbnail, image, data
 * swap), and each flag is cleared before its bytes are written, so a raised request is sent once.
 * The framing depends on MainActivity.servePort: above 8556 a SocketCmdStatusHeader2 carrying the
 * sId and tId counters, at 8556 mostly SocketCmdStatusHeader, and below it a plain
 * SocketCommandHeader or raw mCommandVal bytes. Session counters and status fields live in the
 * SocketCmdStatus object taken from MainActivity.socketCmdSt.
 */
package com.velrolia;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;

public class SocketCommandDecoder {
	/**
	 * Same object that MainActivity.socketCmdSt referred to at construction; reassigning that
	 * static field later does not change this reference.
	 */
	SocketCmdStatus socketCmdStatus;
	/**
	 * Supplies the send flags and payload values read by checkSendCmd; each flag is written back
	 * to 0 here when handled.
	 */
	WifiClientThread wifiClient;

	SocketCommandDecoder(WifiClientThread mWifiClientThread)
	{
		this.wifiClient = mWifiClientThread;
		this.socketCmdStatus = MainActivity.socketCmdSt;
	}

	static String TAG = "SocketCommandDecoder";
	/**
	 * Writes nothing when no flag is 1. An IOException from a write reaches the caller, while a
	 * RuntimeException is logged and swallowed; either way the pass ends there, and blocks not yet
	 * reached keep their flags set for the next call.
	 */
	public void checkSendCmd(DataOutputStream cmdout) throws IOException
	{
		byte[] tmp;
		byte[] tmp2;
		try
		{
			if (wifiClient.sendRecordEn == 1)
			{
				// Cleared before anything is written, so this request is not repeated on the next
				// call even if a write fails.
				wifiClient.sendRecordEn = 0;

				if(MainActivity.servePort > 8556)
				{
					if (wifiClient.mRecordEn == 1)
					{
						//get sessiondId
						if(socketCmdStatus.recStatus == 0 && socketCmdStatus.isSendRecM)
						{
							// A new record session id is taken only when recStatus is 0 and
							// isSendRecM is set; recStatus then becomes 1 and isSendRecM false, so
							// repeated record requests reuse the same sId_Record. f_recStatus
							// keeps whether that session began with recording on (1) or off (0).
							socketCmdStatus.sId_Record++;
							socketCmdStatus.recStatus = 1;
							socketCmdStatus.f_recStatus = 1;
							socketCmdStatus.recLock = 0;
							socketCmdStatus.isSendRecM = false;
							Log.d(TAG, "[Cmd Status2] sId_Record = " + socketCmdStatus.sId_Record + ", tId_Record = " + socketCmdStatus.tId_Record);
						}
						//fill and send header
						SocketCmdStatusHeader2 cmdhdr2 = new SocketCmdStatusHeader2(new byte[]{}, 8, socketCmdStatus.sId_Record, socketCmdStatus.tId_Record);
						// The header is built with 8 in this branch and 0 in the off branch; only
						// this branch follows it with an int.
						cmdout.write(cmdhdr2.getBytes());
						tmp2 = new byte[]{};
						cmdout.write(tmp2);

						// DataOutputStream.writeInt sends four big-endian bytes; a time-lapse mode
						// of 5 goes out as 5000 (0x00001388).
						cmdout.writeInt(wifiClient.mTimeLapseMode * 1000);

						Log.d("WifiClient", "[Cmd Status2] mRecordEn = 1");
					}
					else
					{
						//get sessiondId
						if(socketCmdStatus.recStatus == 0 && socketCmdStatus.isSendRecM)
						{
							socketCmdStatus.sId_Record++;
							socketCmdStatus.recStatus = 1;
							socketCmdStatus.f_recStatus = 0;
							socketCmdStatus.recLock = 0;
							socketCmdStatus.isSendRecM = false;
							Log.d(TAG, "sId_Record = " + socketCmdStatus.sId_Record + ", tId_Record = " + socketCmdStatus.tId_Record);
						}
						//fill and send header
						SocketCmdStatusHeader2 cmdhdr2 = new SocketCmdStatusHeader2(new byte[]{}, 0, socketCmdStatus.sId_Record, socketCmdStatus.tId_Record);
						cmdout.write(cmdhdr2.getBytes());

						Log.d("WifiClient", "[Cmd Status2] mRecordEn = 0");

					}

				}
				else if(MainActivity.servePort == 8556)
				{
					if (wifiClient.mRecordEn == 1)
					{
						//get sessiondId
						if(socketCmdStatus.recStatus == 0)
						{
							// At port 8556 a new session starts whenever recStatus is 0, with no
							// isSendRecM check, and p_recStatus takes the mRecordEn value instead
							// of f_recStatus.
							socketCmdStatus.sId_Record++;
							socketCmdStatus.recStatus = 1;
							socketCmdStatus.p_recStatus = 1;
							socketCmdStatus.recLock = 0;
							Log.d(TAG, "sId_Record = " + socketCmdStatus.sId_Record + ", tId_Record = " + socketCmdStatus.tId_Record);
						}
						//fill and send header
						SocketCmdStatusHeader cmdhdr = new SocketCmdStatusHeader(new byte[] {}, 8, socketCmdStatus.sId_Record, socketCmdStatus.tId_Record);
						cmdout.write(cmdhdr.getBytes());
						tmp = new byte[]{};
						cmdout.write(tmp);

						cmdout.writeInt(wifiClient.mTimeLapseMode * 1000);


						Log.d("WifiClient", "[Cmd Status] mRecordEn = 1");
					}
					else
					{
						//get sessiondId
						if(socketCmdStatus.recStatus == 0)
						{
							socketCmdStatus.sId_Record++;
							socketCmdStatus.recStatus = 1;
							socketCmdStatus.p_recStatus = 0;
							socketCmdStatus.recLock = 0;
							Log.d(TAG, "sId_Record = " + socketCmdStatus.sId_Record + ", tId_Record = " + socketCmdStatus.tId_Record);
						}
						//fill and send header
						SocketCmdStatusHeader cmdhdr = new SocketCmdStatusHeader(new byte[] {}, 0, socketCmdStatus.sId_Record, socketCmdStatus.tId_Record);
						cmdout.write(cmdhdr.getBytes());

						Log.d("WifiClient", "[Cmd Status] mRecordEn = 0");

					}
				}
				else
				{

					// Below 8556 no session counter is touched; after the time-lapse value come 8
					// bytes of mCommandVal when recording and 16 bytes otherwise.
					if (wifiClient.mRecordEn == 1)
					{
						tmp = new byte[] {};
						cmdout.write(tmp, 0, 4);
						tmp = new byte[] {};
						cmdout.write(tmp, 0, 4);
						tmp = ByteUtil.int2Byte(wifiClient.mTimeLapseMode * 1000);
						cmdout.write(tmp, 0, 4);
						cmdout.write(wifiClient.mCommandVal, 0, 8);
						Log.d("WifiClient", "mRecordEn = 1");
						// Set only after every write succeeds, so a failed write leaves
						// p_recStatus and recLock as they were.
						socketCmdStatus.p_recStatus = 1;
						socketCmdStatus.recLock = 0;
					}
					else
					{
						tmp = new byte[] {};
						cmdout.write(tmp, 0, 4);
						cmdout.write(wifiClient.mCommandVal, 0, 16);
						Log.d("WifiClient", "mRecordEn = 0");
						socketCmdStatus.p_recStatus = 0;
						socketCmdStatus.recLock = 0;
					}
				}
			}

			if (wifiClient.sendPhotoEn == 1)
			{
				// Thumbnail requests follow the record pattern: a new sId_Thumbnail only when
				// thmStatus is 0 (and, above 8556, isSendThmM), then a header with no payload.
				wifiClient.sendPhotoEn = 0;
				if(MainActivity.servePort > 8556)
				{
					if(socketCmdStatus.thmStatus == 0 && socketCmdStatus.isSendThmM)
					{
						socketCmdStatus.sId_Thumbnail++;
						socketCmdStatus.thmStatus = 1;
						socketCmdStatus.isSendThmM = false;
						Log.d(TAG, "sId_Thumbnail = " + socketCmdStatus.sId_Thumbnail + ", tId_Thumbnail = " + socketCmdStatus.tId_Thumbnail);
					}
					SocketCmdStatusHeader2 cmdhdr2 = new SocketCmdStatusHeader2(new byte[]{}, 0, socketCmdStatus.sId_Thumbnail, socketCmdStatus.tId_Thumbnail);
					cmdout.write(cmdhdr2.getBytes());

					Log.d("WifiClient", "[Cmd Status2]sendTHM start !!!");

				}
				else if(MainActivity.servePort == 8556)
				{
					if(socketCmdStatus.thmStatus == 0)
					{
						socketCmdStatus.sId_Thumbnail++;
						socketCmdStatus.thmStatus = 1;
						Log.d(TAG, "sId_Thumbnail = " + socketCmdStatus.sId_Thumbnail + ", tId_Thumbnail = " + socketCmdStatus.tId_Thumbnail);
					}
					SocketCmdStatusHeader cmdhdr = new SocketCmdStatusHeader(new byte[] {}, 0, socketCmdStatus.sId_Thumbnail, socketCmdStatus.tId_Thumbnail);
					cmdout.write(cmdhdr.getBytes());
					Log.d("WifiClient", "[Cmd Status]sendTHM start !!!");

				}
				else
				{
					tmp = new byte[] {};
					cmdout.write(tmp, 0, 4);
					cmdout.write(wifiClient.mCommandVal, 0, 16);
					Log.d("WifiClient", "sendTHM start !!!");
				}
			}

			if (wifiClient.sendNeedPhotoEn == 1)
			{
				wifiClient.sendNeedPhotoEn = 0;
				// ImgCount is reset to 0 on every image request, before any bytes are written.
				wifiClient.ImgCount = 0;

				if(MainActivity.servePort > 8556)
				{
					if(socketCmdStatus.imgStatus == 0 && socketCmdStatus.isSendImgM)
					{
						// File names go out only when a new image session starts; a repeat request
						// while imgStatus is 1 sends the status header alone.
						socketCmdStatus.sId_Image++;
						socketCmdStatus.imgStatus = 1;
						socketCmdStatus.isSendImgM = false;
						Log.d(TAG, "sId_Image = " + socketCmdStatus.sId_Image + ", tId_Image = " + socketCmdStatus.tId_Image);

						// Names are sent in reverse vector order: with three queued, elements 2, 1
						// and 0 go out in that order.
						int imgcnt = MainActivity.mNeedTHMFileName.size();
						for (int i = 0; i < imgcnt; i++)
						{
							String tmpString = MainActivity.mNeedTHMFileName.elementAt(imgcnt - 1 - i);
							byte[] data = tmpString.getBytes();
							int datalength = data.length;

							// Each name is framed by a header whose length counts the 4-byte
							// length prefix plus the name bytes: a 9-byte name gives dataLength
							// 13, then the int 9, then the 9 bytes. String.getBytes uses the
							// platform default charset.
							SocketCommandHeader cmdhdr = new SocketCommandHeader(new byte[] {}, datalength + 4);
							cmdout.write(cmdhdr.getBytes());
							cmdout.writeInt(datalength);
							cmdout.write(data);
						}
					}
					SocketCmdStatusHeader2 cmdhdr2 = new SocketCmdStatusHeader2(new byte[]{}, 0, socketCmdStatus.sId_Image, socketCmdStatus.tId_Image);
					cmdout.write(cmdhdr2.getBytes());

					Log.d("WifiClient", "[Cmd Status2]sendPhoto start !!!");
				}
				else if(MainActivity.servePort != 8556)
				{
					// Reached only for ports below 8556, since larger ports were taken above;
					// names go in forward order, with no session id, and a final header with
					// length 0 closes the list.
					int imgcnt = MainActivity.mNeedTHMFileName.size();
					for (int i = 0; i < imgcnt; i++)
					{
						String tmpString = MainActivity.mNeedTHMFileName.elementAt(i);
						byte[] data = tmpString.getBytes();
						int datalength = data.length;

						SocketCommandHeader cmdhdr = new SocketCommandHeader(new byte[]{}, datalength + 4);
						cmdout.write(cmdhdr.getBytes());
						cmdout.writeInt(datalength);
						cmdout.write(data);
					}
					SocketCommandHeader cmdhdr = new SocketCommandHeader(new byte[]{}, 0);
					cmdout.write(cmdhdr.getBytes());
					Log.d("WifiClient", "sendPhoto start !!!");
				}
				else
				{
					// Port 8556: the image session check has no isSendImgM condition, like the
					// record and thumbnail branches at this port.
					if(socketCmdStatus.imgStatus == 0)
					{
						socketCmdStatus.sId_Image++;
						socketCmdStatus.imgStatus = 1;
						Log.d(TAG, "sId_Image = " + socketCmdStatus.sId_Image + ", tId_Image = " + socketCmdStatus.tId_Image);

						int imgcnt = MainActivity.mNeedTHMFileName.size();
						for (int i = 0; i < imgcnt; i++)
						{
							String tmpString = MainActivity.mNeedTHMFileName.elementAt(imgcnt - 1 - i);
							byte[] data = tmpString.getBytes();
							int datalength = data.length;

							SocketCommandHeader cmdhdr = new SocketCommandHeader(new byte[] {}, datalength + 4);
							cmdout.write(cmdhdr.getBytes());
							cmdout.writeInt(datalength);
							cmdout.write(data);
						}
					}

					SocketCmdStatusHeader cmdhdr = new SocketCmdStatusHeader(new byte[] {}, 0, socketCmdStatus.sId_Image, socketCmdStatus.tId_Image);
					cmdout.write(cmdhdr.getBytes());
					Log.d("WifiClient", "[Cmd Status]sendPhoto start !!!");

				}
			}

			if(wifiClient.sendDataSwapEn == 1)
			{

				wifiClient.sendDataSwapEn = 0;

				if(MainActivity.servePort > 8556)
				{
					// Above 8556 every data swap request takes a new sId_Data, with no status
					// check.
					socketCmdStatus.sId_Data++;
					Log.d(TAG, socketCmdStatus.sId_Data + "" + socketCmdStatus.tId_Data);
					SocketCmdStatusHeader2 cmdhdr2 = new SocketCmdStatusHeader2(new byte[]{}, 0, socketCmdStatus.sId_Data, socketCmdStatus.tId_Data);
					cmdout.write(cmdhdr2.getBytes());
					Log.d("WifiClient", "[Cmd Status2]sendDataSwapEn !!!");

				}
				else
				{
					// Port 8556 and lower share this raw branch, writing 16 bytes of mCommandVal.
					tmp = new byte[] {};
					cmdout.write(tmp, 0, 4);
					cmdout.write(wifiClient.mCommandVal, 0, 16);
					Log.d("WifiClient", "sendDataSwapEn !!!");
				}

			}
		}catch(RuntimeException e)
		{
			Log.e("WifiClient", "SocketCommandDecoder Excpetion(SocketCommandDecoder:144)", e);
		}


	}

}
