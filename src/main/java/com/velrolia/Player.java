/*
 * Plays a camera's video stream on a SurfaceView and forwards user and sensor commands to it.
 * setRemoteIP or startWifiClientThread start a network thread and a decoder thread, and a render
 * thread started from surfaceCreated runs run() until surfaceDestroyed stops it. When
 * liveStreaming is 0, run() has the decoder thread draw bitmaps onto a second SurfaceView.
 * Otherwise onFrame feeds H.264 data into a MediaCodec and run() drains its output, either to this
 * view's surface or into YUV byte arrays for the VR library. Many modes and flags are shared
 * through static fields on MainActivity.
 */
package com.velrolia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.location.Location;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.asha.vrlib.MDVRLibrary;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Acts as its own SurfaceHolder callback and as the Runnable of the render thread, so surface
 * lifetime directly starts and stops the playback loop.
 */
@SuppressLint("Instantiatable")
public class Player extends SurfaceView implements SurfaceHolder.Callback,Runnable{
	private static final String TAG = "Player";
	private static final boolean DEBUG = true;
	private static final int TIME_INTERNAL = 30;

	/**
	 * Selects the path in run(): 0 uses the decoder thread's canvas drawing, any other value uses
	 * the MediaCodec path. sendLiveCtrl sets it even when no connection exists.
	 */
	public static int liveStreaming = 0;

	/**
	 * Frame-rate statistics for onFrame, shared by all instances: onFrameT2 is the start of the
	 * current one-second window, onFrameCnt and onFrameLen count frames and bytes in it, and
	 * onFrameFPS is the rounded rate that run() uses to pace output.
	 */
	private static long onFrametimeStamp = 0;
	private static long onFrameT1 = 0;
	private static long onFrameT2 = 0;
	private static int onFrameFPS = 0;
	private static int onFrameCnt = 0;
	private static int onFrameLen = 0;

	boolean cameraExists=false;
	/**
	 * Volatile because surfaceDestroyed sets it on the UI thread and then spins until run() clears
	 * it on the render thread.
	 */
	private volatile boolean shouldStop=false;
	protected Context context;

    public static Context context_MainActivity = null;

	public WifiClientThread wifiCliThe = null;
	public DecoderThread decoderThe = null;
	private String mPath = "rtsp://192.168.0.112:8554/us360.264";

	private int mVideoWidth;
	private int mVideoHeight;
	private float mXdpi;
	private float mYdpi;
	private int mScaleW;
	private int mScaleH;

	private static final int cardboardSize = 650;
	
	int winWidth = 1280;
	int winHeight = 720;
	int video_width = 1920;
	int video_height = 1080;
    private static final String MIME_TYPE = "video/avc";
	public MediaCodec mCodec = null;
	public MediaFormat mediaFormat = null;
	public int mCount = 0;
	public Surface mSurface = null;
	public int codecNotSupported = 0;
	/**
	 * Gates onFrame: input is queued only while this is 1, which is set after mCodec.start() and
	 * cleared whenever the codec is stopped.
	 */
	int decoderReady = 0;
	/**
	 * Presentation time of the last output buffer released for display; run() drops any output
	 * whose time is lower.
	 */
	long hisOutputTimeStamp = 0;
	/**
	 * Set to 1 the first time a frame is shown after MainActivity allows the loading screen to
	 * close.
	 */
	int getRecLiveStreaming = 0;
	int yuvWidth = -1;
	int yuvHeight = -1;
	byte[] yBytes = null;
	byte[] uvBytes = null;
	public SurfaceView splayer;
	private Canvas canvas;
	private static long lstTime = 0;
	private static long runTime;

	private int nowInteractiveTemp = 0;

    private long blackScreenTimer = 0;
    private boolean BSTimerOn = false;

	SurfaceView2 mSurfaceView2 = null;

	GLSurfaceView mGLSurfaceView = null;

	GLSurfaceView mGLSurfaceView2 = null;

	private MDVRLibrary mVRLibrary = null;

	private MDVRLibrary mVRLibrary2 = null;

	Thread mThread = null;

	public Player(Context context) {
		super(context);
		this.context = context;
		if (DEBUG) Log.d(TAG, "constructed 1");

		// Both constructors register this view as the holder callback, so surfaceCreated,
		// surfaceChanged and surfaceDestroyed drive the render thread.
		setFocusable(true);
		
		splayer = this;
		splayer.getHolder().addCallback(this);
		splayer.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
	}

	public Player(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		if (DEBUG) Log.d(TAG, "constructed 2");

		setFocusable(true);
		
		splayer = (SurfaceView)findViewById(R.id.surfaceView1);
		splayer.getHolder().addCallback(this);
		splayer.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		// A secure surface keeps its content out of screenshots and off non-secure displays.
		splayer.setSecure(true);
	}

	/**
	 * Builds or rebuilds the H.264 decoder and is called on every live pass of run(), so it must
	 * be cheap when nothing changed. It rebuilds only when the decoder thread reports a different
	 * frame width or MainActivity requests it, and it creates a codec only when mCodec is null.
	 */
	public void initDecoder() {
        try {
            if (video_width != (int) decoderThe.imgWidth || MainActivity.reInitDecoder) {
                MainActivity.reInitDecoder = false;
                decoderReady = 0;
                if (mCodec != null) {
                    try {
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        // Renders any pending output before stopping, so buffers held by the old
                        // codec are handed back; errors here are ignored because the codec is
                        // released right after.
                        int outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 100);
                        while (outputBufferIndex >= 0) {
                            mCodec.releaseOutputBuffer(outputBufferIndex, true);
                            outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 0);
                        }
                    } catch (IllegalStateException e) {}
                    mCodec.stop();
                    mCodec.release();
                    mCodec = null;
                }
                video_width = (int) decoderThe.imgWidth;
                video_height = (int) decoderThe.imgHeight;
                // Resets the live state so run() treats the next live pass as a fresh start rather
                // than a return from non-live mode.
                h264state = -1;
            }
            if (mCodec == null) {
                Log.d(TAG, "createDecoderByType: video_width=" + video_width + " video_height=" + video_height);
                try {
                    mCodec = MediaCodec.createDecoderByType(MIME_TYPE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, video_width, video_height);
                // The input buffer limit is one byte per pixel, for example 1920 * 1080 =
                // 2,073,600 bytes at the default size.
                mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, video_width * video_height);
                mediaFormat.setInteger(MediaFormat.KEY_MAX_WIDTH, video_width);
                mediaFormat.setInteger(MediaFormat.KEY_MAX_HEIGHT, video_height);
                try {
                    mSurface = splayer.getHolder().getSurface();
                    // Interactive modes read the frames back instead of rendering to the surface
                    if (MainActivity.interactiveTemp == 0) {
                        mCodec.configure(mediaFormat, mSurface, null, 0);
                    } else {
                        // Without an output surface the decoded frames stay readable through
                        // getOutputImage, which run() uses to copy YUV data.
                        mCodec.configure(mediaFormat, null, null, 0);
                    }

                    codecNotSupported = 0;
                } catch (IllegalStateException e) {
                    // Leaving mCodec null makes the next initDecoder call try again from scratch.
                    mCodec = null;
                    codecNotSupported = 1;
                    Log.e(TAG, "initDecoder() IllegalStateException", e);
                    return;
                }

                mCodec.start();
                decoderReady = 1;
            }
        } catch (Exception e) {
            Log.e(TAG, "initDecoder() Exception", e);
        }
	}

	/**
	 * Queues one chunk of encoded data into the decoder and returns 1 when it was queued or the
	 * decoder is not ready (the chunk is dropped), 0 when no input buffer came free within 100
	 * microseconds, and -1 when the frame width no longer matches the codec or the codec threw.
	 */
	public int onFrame(byte[] buf, int offset, int length) {
		int ret = 1;
		onFrameT1 = System.currentTimeMillis();
		// Keeps a one-second measuring window. A clock that went backwards restarts the window, a
		// gap of three seconds or more also clears the counts, and each full second advances the
		// window by exactly 1000 ms and turns the count into a rate.
		if (onFrameT1 < onFrameT2) {
			onFrameT2 = onFrameT1;
		} else {
			if (onFrameT1 - onFrameT2 >= 3000) {
				onFrameT2 = onFrameT1;
				onFrameCnt = 0;
				onFrameLen = 0;
			} else if (onFrameT1 - onFrameT2 >= 1000) {
				onFrameT2 += 1000;
				Log.d(TAG, "onFrameCnt=" + onFrameCnt + " onFrameLen=" + onFrameLen);
                // Counts are rounded into steps: 25 or more frames gives 30, 16 to 24 gives 20,
                // and fewer are rounded to a multiple of 3, for example 10 frames gives (11 / 3) *
                // 3 = 9.
                if (onFrameCnt > 24) {
                    onFrameFPS = 30;
                } else if (onFrameCnt > 15) {
                    onFrameFPS = 20;
                } else {
                    onFrameFPS = (((onFrameCnt + 1) / 3)) * 3;
                }
				onFrameCnt = 0;
				onFrameLen = 0;
			}
		}
		onFrameCnt++;
		try {
            // A size change means initDecoder must rebuild the codec first, so the caller is told
            // to hold this frame back.
            if (video_width != (int) decoderThe.imgWidth) {
                Log.e(TAG, "video_width=" + video_width + " decoderThe.imgWidth=" + decoderThe.imgWidth);
                return -1;
            }
		} catch (Exception e) {
			Log.e(TAG, "onFrame() Exception", e);
		}
		if (mCodec == null || decoderReady != 1)
			return 1;
		try {
			ByteBuffer[] inputBuffers = mCodec.getInputBuffers();
			int inputBufferId = mCodec.dequeueInputBuffer(100);
			if (inputBufferId >= 0) {
				// fill inputBuffers[inputBufferId] with valid data
				ByteBuffer inputBuffer = inputBuffers[inputBufferId];
				inputBuffer.clear();

				inputBuffer.put(buf, offset, length);

				// Each queued frame's timestamp grows by TIME_INTERNAL, so output timestamps keep
				// rising and run() can spot outputs that arrive out of order.
				mCodec.queueInputBuffer(inputBufferId, 0, length, mCount * TIME_INTERNAL, 0);
				mCount++;
				ret = 1;
				onFrameLen += length;
				codecNotSupported = 0;
			} else {
				ret = 0;
			}
		} catch (IllegalStateException e) {
            Log.e(TAG, "onFrame() IllegalStateException", e);
			codecNotSupported = 1;
			ret = -1;
		}
		return ret;
	}

    /**
     * Picks a bitmap decode step from the rounded larger ratio of real to requested size. For
     * example 4000x3000 with 1000x1000 requested gives ratios 4 and 3, so 4; an image that already
     * fits gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        int inSampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = (heightRatio > widthRatio) ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

	public void stopMplayer() {
		// Only raises the flag; run() sees it at the end of its current pass and clears it.
		shouldStop = true;
	}

	/**
	 * Treats the argument as a full stream URL when its first five bytes are "rtsp:", otherwise
	 * builds a URL from it with a fixed port and stream path. Any running network and decoder
	 * threads are stopped first, and new ones start only when MainActivity.canConnect is 1.
	 */
	public void setRemoteIP(String ip, int port, int live) 	{
		String bRtsp = "rtsp:";

		if (new String(ip.getBytes(), 0, 5).compareTo(bRtsp) == 0)  {
			mPath = ip;
		} else {
			mPath = "rtsp://" + ip + ":8554/us360.264";
		}

		if(wifiCliThe != null) {
			wifiCliThe.stopThread();
			wifiCliThe = null;
			if(decoderThe != null) {
				decoderThe.stopThread();
				decoderThe = null;
			}
			System.gc();
		}

		Log.d(TAG,"canConnect = " + MainActivity.canConnect);

		if(MainActivity.canConnect == 1) {
			startWifiClientThread(ip, port, live);
		}
	}

	/**
	 * Sizes the view to the whole display and derives scale values from its density: with an xdpi
	 * of 420, mScaleW = 420 * 650 / 300 = 910. These values are passed to the decoder thread
	 * created later, so this must run before startWifiClientThread to take effect.
	 */
	public void setFullDisplay(DisplayMetrics dm) {
		mVideoWidth = dm.widthPixels;
		mVideoHeight = dm.heightPixels;
		mXdpi = dm.xdpi;
		mYdpi = dm.ydpi;
		mScaleW = (int)(mXdpi * cardboardSize / 300);
		mScaleH = (int)(mYdpi * cardboardSize / 300);
		Log.d(TAG, "setFullDisplay: mVideoWidth = " + mVideoWidth + ", mVideoHeight = " + mVideoHeight);
		Log.d(TAG, "setFullDisplay: xdpi = " + dm.xdpi + ", ydpi = " + dm.ydpi);
		Log.d(TAG, "setFullDisplay: mScaleW = " + mScaleW + ", mScaleH = " + mScaleH);

		ViewGroup.LayoutParams lp = splayer.getLayoutParams();
		lp.width = mVideoWidth;
		lp.height = mVideoHeight;
		splayer.setLayoutParams(lp);
	}
	
	/**
	 * Reuses an existing network thread or creates one, starts it, then creates and starts the
	 * decoder thread that reads from it. A live value of 0 enables the MJPEG request and 1 the
	 * H.264 request; any other value enables neither. Starting a thread twice throws
	 * IllegalThreadStateException, which is logged here.
	 */
	public void startWifiClientThread(String str_IP, int port, int live) {
		if (wifiCliThe == null) {
			wifiCliThe = new WifiClientThread();
		}

		try {
			wifiCliThe.setName("WifiCliThe");
			wifiCliThe.setRemoteIP(str_IP, port);
			wifiCliThe.start();
			
			if(decoderThe == null && wifiCliThe != null) {
				decoderThe = new DecoderThread(this, wifiCliThe, this.mVideoWidth, this.mVideoHeight, mScaleW, mScaleH);
			}
			decoderThe.setName("DecoderThe");
			decoderThe.start();
			
			if(live == 0)
				wifiCliThe.sendMjpegEn = 1;
			else if(live == 1)
				wifiCliThe.sendH264En = 1;
		} catch (Exception e) {
			Log.e(TAG, "startWifiClientThread() Exception", e);
		}
	}

	/**
	 * Like the send methods that follow, forwards the request to the network thread and does
	 * nothing while no connection thread exists.
	 */
	public void sendGsensorValue(float[] val) {
		if(wifiCliThe != null) {
			wifiCliThe.sendGsensorValue(val);
		}
	}
	public void sendTouchXY(float downX, float downY, float moveX, float moveY) {
		if(wifiCliThe != null) {
			wifiCliThe.sendTouchXY(downX, downY, moveX, moveY);
		}
	}

	public void sendSnapshot() {
		if(wifiCliThe != null) {
			wifiCliThe.sendSnapshot();
		}
	}
	
	public void sendRecord(int enable, int timeLapse_mode) {
		if(wifiCliThe != null) {
			wifiCliThe.sendRecord(enable, timeLapse_mode);
		}
	}

	public void sendAdjust(int item, int value) {
		if(wifiCliThe != null) {
			wifiCliThe.sendAdjust(item, value);
		}
	}

	public void sendModeSel(int mode, int resolu) {
		if(wifiCliThe != null) {
			wifiCliThe.sendModeSel(mode, resolu);
		}
	}

	public void sendISOSel(int mode) {
		if(wifiCliThe != null) {
			wifiCliThe.sendISOSel(mode);
		}
	}

	public void sendFSel(int mode) {
		if(wifiCliThe != null) {
			wifiCliThe.sendFSel(mode);
		}
	}

	public void sendWBSel(int mode) {
		if(wifiCliThe != null) {
			wifiCliThe.sendWBSel(mode);
		}
	}

	public void sendDemoSpeed(int mode, int Speed) {
		if(wifiCliThe != null) {
			wifiCliThe.sendDemoSpeed(mode, Speed);
		}
	}

	public void sendCamSel(int mode) {
		if(wifiCliThe != null) {
			wifiCliThe.sendCamSel(mode);
		}
	}
	public void sendSaveToSel(int mode) {
		if(wifiCliThe != null) {
			wifiCliThe.sendSaveToSel(mode);
		}
	}
	
	public void sendFormat() {
		if(wifiCliThe != null) {
			wifiCliThe.sendFormat();
		}
	}
	
	public void sendPhoto(int mode) {
		if(wifiCliThe != null) {
			wifiCliThe.sendPhoto(mode);
		}
	}

	public void sendNeedPhoto() {
		if(wifiCliThe != null) {
			wifiCliThe.sendNeedPhoto();
		}
	}

	public void sendPhotoStop() {
		if(wifiCliThe != null) {
			wifiCliThe.sendPhotoStop();
		}
	}

	public void sendFrist() {
		if(wifiCliThe != null) {
			wifiCliThe.sendFrist();
		}
	}

	public void sendDataSwap() {
		if(wifiCliThe != null) {
			wifiCliThe.sendDataSwap();
		}
	}

	public void sendDownload() {
		if(wifiCliThe != null) {
			wifiCliThe.sendDownload();
		}
	}

	public void sendDownloadStop() {
		if(wifiCliThe != null) {
			wifiCliThe.sendDownloadStop();
		}
	}

	public void sendDelete() {
		if(wifiCliThe != null) {
			wifiCliThe.sendDelete();
		}
	}
	
	public void sendCaptureMode (int CaptureMode) {
		if(wifiCliThe != null) {
			wifiCliThe.sendCaptureMode(CaptureMode);
		}
	}
	
	public void sendTimeLapse (int timeLapse) {
		if(wifiCliThe != null) {
			wifiCliThe.sendTimeLapse(timeLapse);
		}
	}
	
	public void sendRecState() {
		if(wifiCliThe != null) {
			wifiCliThe.sendRecState();
		}
	}	
	
	public void sendSharpness(int sharpness) {
		if(wifiCliThe != null) {
			wifiCliThe.sendSharpness(sharpness);
		}
	}
	
	public void sendGsensorNew(float pan, float tilt, float rotate, float wide, long Gtime) {
		if(wifiCliThe != null) {
			wifiCliThe.sendGsensorNew(pan, tilt, rotate, wide, Gtime);
		}
	}

	public void sendGPS(Location mlocation) {
		if(wifiCliThe != null) {
			wifiCliThe.sendGPS(mlocation);
		}
	}
	
	/**
	 * Maps the menu position to a delay value: 0 to 3 give 60, 120, 180 and 300, position 4 gives
	 * -2, and any other position keeps the default of 60.
	 */
	public void sendWifiDisableTime(int pos) {
		if(wifiCliThe != null) {
			int delayTime = 60;
			switch(pos) {
			case 0:
				delayTime = 1*60;
				break;
			case 1:
				delayTime = 2*60;
				break;
			case 2:
				delayTime = 3*60;
				break;
			case 3:
				delayTime = 5*60;
				break;
			case 4:
				delayTime = -2;
				break;
			}
			wifiCliThe.sendWifiDisableTime(delayTime);
		}		
	}
	
	public void sendCaptureCnt(int cnt) {
		if(wifiCliThe != null)
			wifiCliThe.sendCaptureCnt(cnt);
	}
	
	public void sendEthernetSettings(int mode, String ip, String mask, String gateway, String dns) {
		if (wifiCliThe != null)
			wifiCliThe.sendEthernetSettings(mode, ip, mask, gateway, dns);
	}
	
	public void sendChangeFPS(int fps) {
		if (wifiCliThe != null)
			wifiCliThe.sendChangeFPS(fps);
	}
	
	public void sendMediaPort(int port) {
		if (wifiCliThe != null)
			wifiCliThe.sendMediaPort(port);
	}

	public void sendDrivingRecord(int record) {
		if (wifiCliThe != null)
			wifiCliThe.sendDrivingRecord(record);
	}

	public void sendWifiChannel(int channel) {
		if (wifiCliThe != null)
			wifiCliThe.sendWifiChannel(channel);
	}

	public void sendEPFreq(int freq) {
		if (wifiCliThe != null)
			wifiCliThe.sendEPFreq(freq);
	}
	public void sendFanCtrl(int ctrl) {
		if (wifiCliThe != null)
			wifiCliThe.sendFanCtrl(ctrl);
	}
	public void sendLiveCtrl(int live, int enable) {
		liveStreaming = live;
		if (wifiCliThe != null) {
			wifiCliThe.sendLiveCtrl(live, enable);
		}
	}
	public void sendColorCtrl(int ctrl) {
		if (wifiCliThe != null)
			wifiCliThe.sendColorCtrl(ctrl);
	}
	public void sendAutoGlobalPhiAdj(int agpa) {
		if (wifiCliThe != null)
			wifiCliThe.sendAutoGlobalPhiAdj(agpa);
	}
	public void sendAGPAOneTime(int agpa) {
		if (wifiCliThe != null)
			wifiCliThe.sendAGPAOneTime(agpa);
	}
	public void sendEthState() {
		if (wifiCliThe != null) {
			wifiCliThe.sendEthState();
		}
	}
	
	/**
	 * Returns 0 while no connection thread exists.
	 */
	public int getWiFiCnt() {
		if (wifiCliThe != null) {
			return wifiCliThe.getWiFiCnt();
		}
		return 0;
	}

    /**
     * Shared decoder mode: -1 before any pass, 0 after run() stopped the codec for non-live
     * drawing, 1 once the live path took over.
     */
    private static int h264state = -1;
	public void setSurfaceView2(SurfaceView2 sv2) {
		mSurfaceView2 = sv2;
	}

	public void setContext(Context c) {
		context_MainActivity = c;
	}

	public void setGLSurfaceView(GLSurfaceView glsv) {
		mGLSurfaceView = glsv;
	}

	public void setGLSurfaceView2(GLSurfaceView glsv2) {
        mGLSurfaceView2 = glsv2;
	}

	public void setMDVRLibrary(MDVRLibrary mVRLib) {
		mVRLibrary = mVRLib;
	}

	public void setMDVRLibrary2(MDVRLibrary mVRLib2) {
		mVRLibrary2 = mVRLib2;
	}

	/**
	 * Render loop, run until shouldStop is seen. Each pass either draws one non-live frame or
	 * drains all available decoder output. It sleeps 5 ms when nothing was shown, so an idle
	 * stream does not keep the CPU busy.
	 */
	@Override
	public void run() {
        boolean show;
        boolean first = false;
        long startWhen = 0;
		while(cameraExists) {
			show = false;
            try {
                if (decoderThe != null) {
                    if (Player.liveStreaming == 0) {
                        // Entering non-live mode stops the codec once; it is not released, so the
                        // live branch can configure and start it again.
                        if (h264state != 0) {
                            h264state = 0;
                            decoderReady = 0;
                            if (mCodec != null)
                                mCodec.stop();
                        }
                        if (decoderThe.canDraw()) {
                            // In interactive mode the second surface is cleared so it does not
                            // cover the VR view, and the VR library is told to refresh; the 200 ms
                            // sleep sets the refresh rate of this path.
                            if (MainActivity.interactiveTemp != 0 && mGLSurfaceView2 != null) {
                                if (mSurfaceView2 != null) {
                                    canvas = mSurfaceView2.getHolder().lockCanvas();
                                    if (canvas != null) {
                                        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                                        mSurfaceView2.getHolder().unlockCanvasAndPost(canvas);
                                    }
                                }
                                mVRLibrary2.notifyPlayerChanged();
                                try {
                                    Thread.sleep(200);
                                } catch (Exception e) {
                                }
                                if (MainActivity.canClosedLoading && !MainActivity.hasRecLiveStreaming) {
                                    MainActivity.hasRecLiveStreaming = true;
                                    getRecLiveStreaming = 1;
                                }
                            } else if (mSurfaceView2 != null) {
                                lstTime = System.currentTimeMillis();
                                canvas = mSurfaceView2.getHolder().lockCanvas();
                                if (canvas != null) {
                                    try {
                                        decoderThe.drawBmp2Canvas(canvas, MainActivity.modeTemp, MainActivity.resTemp);
                                        if (MainActivity.canClosedLoading && !MainActivity.hasRecLiveStreaming) {
                                            MainActivity.hasRecLiveStreaming = true;
                                            getRecLiveStreaming = 1;
                                        }
                                    } catch (Exception e) {
                                    }
                                    mSurfaceView2.getHolder().unlockCanvasAndPost(canvas);
                                } else {
                                    Log.e(TAG, "canvas=" + canvas);
                                }
                                runTime = System.currentTimeMillis() - lstTime;
                                // Logs passes that took longer than TIME_INTERNAL ms to draw.
                                if (runTime > TIME_INTERNAL) {
                                    Log.e(TAG, "curTime=" + runTime);
                                }
                            }
                        }
                    } else {
                        if (h264state != 1) {
                            // Coming back from non-live mode: the leftover picture on the second
                            // surface is cleared and the stopped codec is configured and started
                            // again with the format it had before.
                            if (h264state == 0) {
                                if (mSurfaceView2 != null) {
                                    canvas = mSurfaceView2.getHolder().lockCanvas();
                                    if (canvas != null) {
                                        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                                        mSurfaceView2.getHolder().unlockCanvasAndPost(canvas);
                                    }
                                }
                                if (mCodec != null) {
                                    try {
                                        mCodec.configure(mediaFormat, MainActivity.interactiveTemp == 0 ? mSurface : null, null, 0);
                                        mCodec.start();
                                        decoderReady = 1;
                                    } catch (IllegalStateException e) {
                                        mCodec = null;
                                    }
                                }
                            }
                            h264state = 1;
                        }
                        // Called every pass; it only does work when the frame size changed or no
                        // codec exists yet.
                        initDecoder();
                        if (mCodec != null) {
                            try {
                                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                                // The first dequeue waits up to 100 microseconds; later dequeues
                                // inside the loop do not wait, so the loop ends once the codec has
                                // nothing more ready.
                                int outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 100);
                                if (!first) {
                                    startWhen = System.currentTimeMillis();
                                    first = true;
                                }

                                while (outputBufferIndex >= 0) {
                                    MainActivity.hasLiveData = true;
                                    long nowOutputTimeStamp = bufferInfo.presentationTimeUs;
                                    // Output older than the last shown frame is dropped without
                                    // rendering.
                                    if (hisOutputTimeStamp > nowOutputTimeStamp) {
                                        mCodec.releaseOutputBuffer(outputBufferIndex, false);
                                        Log.d(TAG, "output time stamp error");
                                    } else {
                                        // Switching between surface and interactive output needs a decoder reconfigure
                                        if (nowInteractiveTemp != MainActivity.interactiveTemp) {
                                            boolean breakOut = false;
                                            // Switching between 0 and a non-zero interactive mode
                                            // leaves the drain loop, while switching between two
                                            // non-zero modes only records the new value.
                                            if (nowInteractiveTemp == 0 || MainActivity.interactiveTemp == 0) {
                                                breakOut = true;
                                            }
                                            nowInteractiveTemp = MainActivity.interactiveTemp;
                                            if (breakOut) {
                                                break;
                                            }
									     }
                                        if (MainActivity.interactiveTemp != 0 && mGLSurfaceView != null) {
									    // Fetch an image from the MediaCodec decoder output buffer
                                            Image image = mCodec.getOutputImage(outputBufferIndex);
                                            getYUVBytes(image);
                                            mVRLibrary.notifyPlayerChanged();
                                            // While MainActivity is not ready to render, a 500 ms
                                            // timer starts on the first interactive frame, and
                                            // MainActivity.isReadyRender is set once frames keep
                                            // arriving past that time.
                                            if (!BSTimerOn && !MainActivity.isReadyRender) {
                                                blackScreenTimer = System.currentTimeMillis();
                                                BSTimerOn = true;
                                            }
                                            if (BSTimerOn && System.currentTimeMillis() - blackScreenTimer > 500) {
                                                MainActivity.isReadyRender = true;
                                                BSTimerOn = false;
                                            }
                                            if (MainActivity.canClosedLoading && !MainActivity.hasRecLiveStreaming) {
                                                MainActivity.hasRecLiveStreaming = true;
                                                getRecLiveStreaming = 1;
                                            }
                                        }
                                        mCodec.releaseOutputBuffer(outputBufferIndex, true);
                                        hisOutputTimeStamp = nowOutputTimeStamp;
                                    }
                                    if (MainActivity.canClosedLoading && !MainActivity.hasRecLiveStreaming) {
                                        MainActivity.hasRecLiveStreaming = true;
                                        getRecLiveStreaming = 1;
                                    }
                                    // Pace output to the measured input frame rate
                                    if (onFrameFPS > 3) {
                                        onFrametimeStamp = 1000 / onFrameFPS;
                                    } else {
                                        onFrametimeStamp = 33;
                                    }
                                    long sleepTime = onFrametimeStamp - (System.currentTimeMillis() - startWhen);
                                    if (sleepTime > 1 && sleepTime < 500) {
                                        try {
                                            Thread.sleep(sleepTime);
                                        } catch (Exception e) {
                                        }
                                    }
                                    startWhen = System.currentTimeMillis();
                                    outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 0);
                                    show = true;
                                }
                            } catch (IllegalStateException e) {}
                        }
                    }
                }
                if (!show) {
                    try {
                        Thread.sleep(5);
                    } catch (Exception e) {}
                }
                // Clearing the flag before leaving the loop is the signal that surfaceDestroyed is
                // waiting for.
                if (shouldStop) {
                    Log.d(TAG, "shouldStop");
                    shouldStop = false;
                    break;
                }
            } catch (Exception e) {
                Log.e(TAG, "run() Exception", e);
            }
		}
	}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (DEBUG) Log.d(TAG, "surfaceCreated");
        cameraExists = true;
        shouldStop = false;
        mThread = new Thread(this);
        mThread.setName("Player");
        mThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged : W = " + width + " , H = " + height);
        winWidth = width;
        winHeight = height;
        // Only records the new surface; the codec picks it up the next time it is configured.
        mSurface = holder.getSurface();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (DEBUG) Log.d(TAG, "surfaceDestroyed");
        Log.d("info", "surfaceDestroyed()");
        // Blocks the UI thread in 100 ms steps until run() clears shouldStop, so the codec is
        // never stopped while the render thread is still using it.
        if (cameraExists) {
            // Wait until the render thread acknowledges the stop request
            shouldStop = true;
            while (shouldStop) {
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                }
            }
        }
        stopMplayer();
        if (mCodec != null) {
            decoderReady = 0;
            mCodec.stop();
            mCodec.release();
        }
        mCodec = null;
    }

	/**
	 * Copies the decoded image into fresh arrays: plane 0 as width * height bytes and all
	 * remaining bytes of plane 2. Because new arrays replace the fields, a reader holding the old
	 * arrays still sees a whole frame. On any failure the size fields are set to -1 to mark the
	 * data as unusable.
	 */
	private void getYUVBytes(Image image) {
		try {
			yuvWidth = image.getWidth();
			yuvHeight = image.getHeight();

			Image.Plane[] p = image.getPlanes();
			byte[] yBytes = new byte[yuvWidth * yuvHeight];
			ByteBuffer bufY = p[0].getBuffer();
			bufY.get(yBytes);
			this.yBytes = yBytes;

			byte[] uvBytes = new byte[p[2].getBuffer().remaining()];
			ByteBuffer bufUV = p[2].getBuffer();
			bufUV.get(uvBytes);
			this.uvBytes = uvBytes;
		} catch (Exception e) {
			Log.e(TAG, "getYUVBytes() Exception", e);
			yuvWidth = -1;
			yuvHeight = -1;
		}
	}
}
