/*
 * A background loop that turns data gathered by a WifiClientThread into a picture to show, in one
 * of two modes chosen by Player.liveStreaming. In mode 0 it copies each finished JPEG out of the
 * client's input buffer and decodes it into drawBmp. It also reads viewport values from the JPEG's
 * APP1 segment and, when the aspect ratio changes, recomputes the target rectangle used by
 * drawBmp2Canvas. In mode 1 it takes entries from the client's ring of H.264 records, each a
 * 1000-byte header with JPEG markers followed by the encoded payload. It reads the frame size and
 * a key-frame flag from the header, and once a key frame has been seen it passes payloads to
 * Player.onFrame. The decoding thread and the drawing caller share drawBmp, mRect and the static
 * canDraw flag, and stopThread ends the loop.
 */
package com.velrolia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import java.nio.ByteBuffer;

public class DecoderThread extends Thread {
	private static final String TAG = "Decoder";
	
	private volatile boolean shouldStop = false;
	private WifiClientThread wifiCliThe = null;
	private Player mPlayer = null;
	
	/**
	 * Surface size used to place the picture; only the window size feeds mRect, while the
	 * cardboard sizes are just stored.
	 */
	int winWidth = 1280, winHeight = 720, cardboardWidth = 640, cardboardHeight = 640;
	private Rect mRect = null;
    private Viewport US360VP = new Viewport();
    private Viewport SensorVP = new Viewport();
	int mDecodeLength = 0;
	/**
	 * Private copy of one JPEG, 1.5 MiB (1,572,864 bytes). Once the copy is made, the client's
	 * mInputLength is set back to 0 so it can deliver the next image.
	 */
	byte[] mDecodeData = new byte[1024 * 1536];
	
	Bitmap drawBmp = null;
	/**
	 * Receives the 1000-byte header that comes before every H.264 payload in the ring buffer.
	 */
	private byte [] jpegHeader = new byte[1000];
	private int H264FrameWidth = 640, H264FrameHeight = 640;
	/**
	 * Allocated at construction as a 640x640 ARGB_8888 bitmap, 640*640*4 = 1,638,400 bytes.
	 */
	private Bitmap getH264Frame = Bitmap.createBitmap( H264FrameWidth , H264FrameHeight , Bitmap.Config.ARGB_8888 );
	public double imgWidth = 1920;
	public double imgHeight = 1080;
	/**
	 * Width-to-height ratio of the latest JPEG. Comparing it with imgRate_lst detects a change of
	 * shape, which resets the zoom and recomputes mRect.
	 */
	double imgRate = 1.7;
	double imgRate_lst = 1.7;
	private static final float cardboardRatio = 0.8f;
	/**
	 * Static, so every DecoderThread instance shares it. It is false while drawBmp is being
	 * replaced and true once a pass of the JPEG branch completes; the H.264 branch keeps it false.
	 */
	private static boolean canDraw = false;
	static final float zoomLevelMax = 2.0f;	
	/**
	 * Static and public, so other classes can read and set it; the JPEG branch resets it to 1.0
	 * whenever the aspect ratio changes.
	 */
	public static float zoomLevel = 1.0f; //The factor for zoom. 1.0 means no zoom effect. 

    private int zoomMoveX = 0, zoomMoveY = 0, zoomX = 0, zoomY = 0;
    
    private long cur = 0, run = 0, runH264 = 0;
    
	
	/**
	 * Starts with mRect covering the whole window and with Wait_Key_I set, so live decoding skips
	 * payloads until a key frame arrives.
	 */
	public DecoderThread(Player pl, WifiClientThread wifiThe, int width, int heigth, int cardWidth, int cardHeight) 
	{
		mPlayer = pl;
		wifiCliThe = wifiThe;
		winWidth = width;
		winHeight = heigth;		
		mRect = new Rect(0,0,winWidth,winHeight);		
		cardboardWidth = cardWidth;
		cardboardHeight = cardHeight;
		
		Wait_Key_I = 1;
	}
	
	int rate_w, rate_h, dw, dh;
	float rate;
	
	public void run() {
		runH264 = System.currentTimeMillis();
		while (!shouldStop) {	
			cur = System.currentTimeMillis();
			if (wifiCliThe != null && mDecodeData != null) {
                // In mode 0, mInputLength is a handshake with the client: it is positive when a
                // JPEG is ready, -1 while this thread copies it, and 0 once the copy is taken. An
                // mDecodeLength of 0 means no local copy is pending.
                if (Player.liveStreaming == 0) {
                    if (wifiCliThe.mInputLength > 0 && mDecodeLength == 0) {
                        mDecodeLength = wifiCliThe.mInputLength;
                        if (mDecodeLength > 0) {
                            Log.d(TAG, "mInputLength = " + mDecodeLength);
                        } else {
                            mDecodeLength = 0;
                            continue;
                        }
                        wifiCliThe.mInputLength = -1;
                        System.arraycopy(wifiCliThe.mInputData, 0, mDecodeData, 0, mDecodeLength);
                        wifiCliThe.mInputLength = 0;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first pass reads only the dimensions; a buffer that cannot be
                        // decoded leaves them at -1, and the frame is dropped below.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(mDecodeData, 0,
                                mDecodeLength, options);
                        imgWidth = options.outWidth;
                        imgHeight = options.outHeight;

                        if (imgWidth == -1 || imgHeight == -1) {
                            mDecodeLength = 0;
                            continue;
                        }
                        // For example, 1920x1080 gives 1.777..., and 3840x1920 gives exactly 2.0,
                        // which still counts as the full-window case.
                        imgRate = imgWidth / imgHeight;

                        // For a 1920x1080 image against 1280x720, both ratios are 1.5 and round to
                        // 2, so the image is decoded at 960x540.
                        options.inSampleSize = calculateInSampleSize(options, 1280, 720);
                        options.inJustDecodeBounds = false;
                        Bitmap getWIFIbmp = BitmapFactory.decodeByteArray(mDecodeData, 0, mDecodeLength, options);
                        if (getWIFIbmp != null) {
                            // canDraw is lowered before drawBmp is replaced and raised again at
                            // the end of the pass.
                            canDraw = false;
                            drawBmp = getWIFIbmp;
                            // Updates US360VP from the APP1 data in the same buffer.
                            SearchFFE1(mDecodeData, mDecodeLength);

                            if(imgRate_lst != imgRate) {
                                imgRate_lst = imgRate;
                                zoomLevel    = 1.0f;
                                zoomX = drawBmp.getWidth() / 2;
                                zoomY = drawBmp.getHeight() / 2;

                                // Shapes up to 2:1 are stretched over the whole window. Wider
                                // shapes are letterboxed at 100:29, or at 100:18 when
                                // MainActivity.ResolutionMode is 6.
                                if(imgRate <= 2.0)
                                    mRect = new Rect(0,0,winWidth-1,winHeight-1);
                                else//imgRate > 2.0
                                {
                                    if(MainActivity.ResolutionMode == 6){
                                        rate_w = 100;
                                        rate_h = 18;
                                    }else{
                                        rate_w = 100;
                                        rate_h = 29;
                                    }

                                    // All of this is integer arithmetic. With a 1280x720 window
                                    // and 100:29, the band height is 1280*29/100 = 371, which
                                    // fits, so dh = (720-371)/2 = 174 and mRect spans x 0..1279
                                    // and y 174..544. If the band would be taller than the window,
                                    // it is fitted to the height and centred horizontally instead.
                                    if(winWidth*rate_h/rate_w <= winHeight){
                                        dw = 0;
                                        dh = (winHeight-winWidth*rate_h/rate_w)/2;
                                        rate = (float)winWidth/winWidth;

                                        mRect = new Rect(dw, dh, dw + winWidth - 1, dh + winWidth * rate_h / rate_w - 1);
                                    }
                                    else{
                                        dw = (winWidth-winHeight*rate_w/rate_h)/2;
                                        dh = 0;
                                        rate = (float)winHeight/winHeight;

                                        mRect = new Rect(dw, dh, dw + winHeight * rate_w / rate_h - 1, dh + winHeight - 1);
                                    }
                                }
                            } //end imgRate
                        } else {
                            Log.d(TAG, "decodeByteArray = null");
                            mDecodeLength = 0;
                            continue;
                        }
                    }
                    // Reached after every mode-0 pass, so canDraw becomes true even when no new
                    // JPEG has arrived.
                    mDecodeLength = 0;
                    canDraw = true;
                } else if (Player.liveStreaming == 1) {
					long recH264 = System.currentTimeMillis();
					// If resending is enabled and no payload has reached onFrame for more than
					// 3000 ms, a live-control request is sent and the timer restarts. With
					// resending turned off, the timer is only kept current.
					if(MainActivity.canResendH264){
						if(recH264  - runH264 > 3000){
							wifiCliThe.sendLiveCtrl(1, 1);
							runH264 = System.currentTimeMillis();
						}
					}else{
						runH264 = System.currentTimeMillis();
					}
					canDraw = false;

					// h264_idx2 is this thread's read position in the client's ring and h264_idx1
					// is the write position; equal indices mean the ring is empty.
					if(wifiCliThe.h264_idx1 != wifiCliThe.h264_idx2){
						int openSuccess = 0;
						byte[] code_b = new byte[4];
						
						int tidx = wifiCliThe.h264_idx2;
						int tsize = wifiCliThe.h264_size[tidx];
						int tdptr = wifiCliThe.h264_dptr[tidx];
						
						long deh264cur = System.currentTimeMillis();
						// Copies a whole 1000-byte header, so each entry must hold at least that
						// many bytes from h264_dptr onward.
						System.arraycopy(wifiCliThe.h264_buff, tdptr, jpegHeader, 0, 1000);
						// look for the SOF0 marker to read the frame size
						for(int i = 192; i < 256; ++i){
							if(((jpegHeader[i + 0] & 0xff) == 0xff) &&
							   ((jpegHeader[i + 1] & 0xff) == 0xc0) &&
							   ((jpegHeader[i + 2] & 0xff) == 0x00) &&
							   ((jpegHeader[i + 3] & 0xff) == 0x11)){
								// After the FF C0 marker and the length bytes 00 11 comes one
								// precision byte. Then come the height at offsets 5-6 and the
								// width at offsets 7-8, each big-endian, as in a baseline JPEG
								// frame header. Only the first match at offsets 192..255 is used.
								int imgw = ((jpegHeader[i + 7] & 0xff) << 8) + (jpegHeader[i + 8] & 0xff);
								int imgh = ((jpegHeader[i + 5] & 0xff) << 8) + (jpegHeader[i + 6] & 0xff);
								if(imgw != (int)imgWidth || imgh != (int)imgHeight){
									imgWidth = imgw;
									imgHeight = imgh;
									Log.d("jpegHeader", "imgWidth=" + imgWidth + " imgHeight=" + imgHeight);
								}
								break;
							}
						}
						// The last four header bytes, 996..999, hold the key-frame flag read into
						// key_i; a value of 1 ends the wait for a key frame.
						System.arraycopy(wifiCliThe.h264_buff, tdptr + 996, code_b, 0, 4);
						int key_i = ByteUtil.byte2Int(code_b);
						
						// openSuccess starts at 1, so while the thread still waits for a key
						// frame, the entry counts as consumed and is skipped.
						openSuccess = 1;
						ByteBuffer m_ByteBuffer_temp = ByteBuffer.allocateDirect(tsize - 1000);
						m_ByteBuffer_temp.put(wifiCliThe.h264_buff, tdptr + 1000, tsize - 1000);
						
						if(Wait_Key_I == 1){
							if(key_i == 1){
								Wait_Key_I = 0;
							}
						}

						if(Wait_Key_I == 0){
							runH264 = System.currentTimeMillis();
		                    // onFrame receives the tsize-1000 payload bytes that start 1000 bytes
		                    // into the entry. A result of -1 puts the thread back into waiting for
		                    // the next key frame.
		                    openSuccess = mPlayer.onFrame(wifiCliThe.h264_buff, tdptr + 1000, tsize - 1000);
	                    	if(openSuccess == -1){
	                            Wait_Key_I = 1;
	                    	}
						}
                        
                        
                        // The read index moves on only for results 1 and -1. Any other result from
                        // onFrame leaves the entry in place, to be offered again on the next pass.
                        if(openSuccess == 1 || openSuccess == -1){
                        	SearchFFE1(jpegHeader, 1000);
                        	
							// Wraps to 0 after DECODER_BUFFER_MAX - 1.
							if(wifiCliThe.h264_idx2 < WifiClientThread.DECODER_BUFFER_MAX - 1)wifiCliThe.h264_idx2++;
	                        else wifiCliThe.h264_idx2 = 0;
						}
						
						long deh264run = System.currentTimeMillis() - deh264cur;
						// Logs any entry that took more than 30 ms to handle.
						if(deh264run > 30)Log.e(TAG, "deh264run=" + deh264run + " wait=" + Wait_Key_I + " key_i=" + key_i + " size=" + tsize);
					}
					else
						try { Thread.sleep(5); } catch (Exception e) { }
				}

			} // end if
			// An iteration that took 1 ms or less sleeps 5 ms before polling again, so an idle
			// loop does not spin.
			run = System.currentTimeMillis() - cur;
			if(run > 1){}
			else try { Thread.sleep(5); } catch (Exception e) { }
		} // end while
	}
	
	public boolean canDraw(){
		return canDraw;
	}
	
	/**
	 * mode and res are not used. The canvas is filled black and the whole of drawBmp is scaled
	 * into mRect, so the letterbox bands stay black. Nothing is drawn until the first JPEG has
	 * decoded.
	 */
	public void drawBmp2Canvas( Canvas canvas , int mode , int res )
	{		
		if(drawBmp != null){
			canvas.drawColor(Color.BLACK);
			canvas.drawBitmap(drawBmp, null, mRect, null);
		}
	}
	
	/**
	 * Only sets a flag; the loop finishes its current pass, including any sleep, before it ends.
	 */
	public void stopThread() {
		shouldStop = true;
	}
	
	/**
	 * When either dimension exceeds the request, returns the larger of the two rounded ratios;
	 * otherwise returns 1. For example, 3840x1920 against 1280x720 gives round(2.67)=3 and
	 * round(3.0)=3, so 3. Because of rounding, ratios below 1.5 still give 1.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if(height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);  
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;  
        }
        return inSampleSize;
	}
	
	/**
	 * 1 while live decoding waits for a key frame, 0 once payloads are being passed to onFrame.
	 */
	int Wait_Key_I = 1;
	/**
	 * Finds the first FF E1 (APP1) marker within dataLen bytes, then skips the marker and its two
	 * length bytes. It reads four 4-byte values and one 8-byte value, reversing the bytes of each
	 * before conversion. The four values are divided by 100 to build US360VP, so 9000 becomes
	 * 90.0. Returns the offset just past the 8-byte value, or -1 when no marker is found, in which
	 * case US360VP is left unchanged.
	 */
	private int SearchFFE1(byte[] jpgData, int dataLen){
        int Pos = -1;
        byte keyword0 = (byte) 0xFF ;
        byte keyword1 = (byte) 0xE1 ;
        for(int i=0;i<dataLen-1;i++)
        {
            if (keyword0 == jpgData[i] && keyword1 == jpgData[i+1])//判斷2個byte的匹配
             {
                Pos = i ;
                break ;
            }
        }
        if(Pos != -1){
            Pos +=2;
            Pos += 2;
            
            int DataSplit[] = new int[4];

            //0~3
            byte[] temp_b = new byte[4];
            for(int i=0;i<4;i++){
               temp_b[i] = jpgData[3-i+Pos];
            }
            DataSplit[0] = ByteUtil.byte2Int(temp_b);
            Pos += 4;
            
            //4~7
            temp_b = new byte[4];
            for(int i=0;i<4;i++){
               temp_b[i] = jpgData[3-i+Pos];
            }
            DataSplit[1] = ByteUtil.byte2Int(temp_b);
            Pos += 4;
            
            //8~11
            temp_b = new byte[4];
            for(int i=0;i<4;i++){
               temp_b[i] = jpgData[3-i+Pos];
            }
            DataSplit[2] = ByteUtil.byte2Int(temp_b);
            Pos += 4;
            
            //12~15
            temp_b = new byte[4];
            for(int i=0;i<4;i++){
               temp_b[i] = jpgData[3-i+Pos];
            }
            DataSplit[3] = ByteUtil.byte2Int(temp_b);
            Pos += 4;
            
            //8byte downloadID;
            temp_b = new byte[8];
            for(int i=0;i<8;i++){
               temp_b[i] = jpgData[7-i+Pos];
            }
            Pos += 8;
            // ByteBuffer reads big-endian by default, so the reversal above yields the value that
            // was stored little-endian in the data.
            ByteBuffer buf = ByteBuffer.wrap(temp_b);
            long dID = buf.getLong();

            US360VP = new Viewport(DataSplit[0]*1.0f/100.0f, DataSplit[1]*1.0f/100.0f, DataSplit[2]*1.0f/100.0f, DataSplit[3]*1.0f/100.0f);

        }
        return Pos;
	}
	
	/**
	 * Native entry points provided by the libraries loaded below.
	 */
	public native int consumeNalUnitsFromDirectBuffer(ByteBuffer h264Data, int dataLen , Bitmap bmp);
	public native int frameisFinished();
	public native int getframeWidth();
	public native int getframeHeight();
	public native void setDstFrameSize(int w, int h);
	static {
        // Runs when the class is initialized, so both libraries are loaded before the first
        // DecoderThread exists. If either is missing, class initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("ijkffmpeg");
        System.loadLibrary("useFFMPEG");
    }
}
