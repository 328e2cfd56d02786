/*
 * Displays panorama photos and videos, whose names arrive as intent extras, in a GL view driven by
 * the VR library. onCreate parses the names, builds the controls and calls PlayFile(0). PlayFile
 * tears down the previous library and player, then builds a photo or video pipeline from the
 * file's type, projection and resolution; it also stores CurrentUri and the header info, which the
 * bitmap loaders and the seek-bar setup read later. Photo bitmaps come from loadImage or
 * loadImageAndScaleDown, padded by overlayBlack when the header reports a cropped area. Videos
 * play through MediaPlayerWrapper into a surface the library supplies. Mode buttons reconfigure
 * the current library, and a 50 ms Handler loop keeps the seek bar and time labels in step.
 */
package com.velrotix.panoram;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.model.MDPinchConfig;
import com.asha.vrlib.texture.MD360BitmapTexture;
import com.velrotix.us360filetypeparser.us360FileTypeParser;
import com.velrolia.R;

import java.io.File;
import java.util.Locale;
import java.util.Vector;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import static com.velrotix.us360filetypeparser.us360FileTypeParser.ProjectionType.PLANE;

public class PanoramaGLActivity extends Activity {
    private final static String TAG = "PanoramaGLActivity";

    /**
     * One wrapper serves the whole activity: PlayFile destroys it for every file, and
     * InitMediaPlayerWrapper re-initialises it only for a playable video. The lifecycle callbacks
     * pause, resume and destroy it even while a photo is shown.
     */
    private MediaPlayerWrapper mMediaPlayerWrapper = new MediaPlayerWrapper();
    private ImageButton btn_playmode, btn_cardBoard;
    private ImageButton btn_playmode1, btn_playmode2, btn_playmode3;
    private ImageButton img_info;
    private ImageButton btn_cardBoard1, btn_cardBoard2, btn_cardBoard3, btn_cardBoard4;
    private Button btn_stop;
    private SeekBar skb_time;
    private TextView txt_persentTime, txt_totalTime;
    private LinearLayout playerController, playmode_select, cardboardmode_select;
    private Button btn_select;
    public ListView listview;
    private SelectAdapter select_ad;

    private ProgressDialog progressDlg;
    private String ssid = null;
    /**
     * PlayFile fills this through setFileInfo. The loaders read the crop fields from it, the
     * seek-bar setup reads the play-time flag, and the info button builds its message from it.
     */
    private HeaderInfo mHeaderInfo = new HeaderInfo();
    /**
     * PlayFile sets this for each file. The video fallbacks set it to null, so the loaders supply
     * the black drawable and InitMediaPlayerWrapper opens nothing.
     */
    private Uri CurrentUri = null;

    private long mDuration;
    private Handler mHandler;

    private MDVRLibrary mVRLibrary;
    private Vector<us360FileTypeParser.us360File> playbackFiles;
    /**
     * Replaced in onCreate by the device value before any file is played. Videos above it are
     * refused; photos above it are scaled down to it.
     */
    private int GLMAX_TEXTURE_SIZE = 2048;
    /**
     * Guards the control-panel setup, so the seek-bar listeners and the 50 ms loop are attached
     * once, by the first PlayFile call.
     */
    private boolean UIInited = false;
    private int isRun_flag = 0;
    private int selectIndex = 0;
    public static boolean isCorrectFName = true;
    /**
     * Shared by all instances. It is rewritten on every library build and by the projection
     * buttons.
     */
    public static int nowProjectionMode = MDVRLibrary.PROJECTION_MODE_SPHERE;
    /**
     * Remembers the projection the file itself asked for, so options 3 and 4 can return to it
     * after modes 209 or 216.
     */
    private int fileProjectionMode = MDVRLibrary.PROJECTION_MODE_SPHERE;

    int playMode = 0;
    /**
     * Last seek-bar value. It is applied as a single seek when the user releases the thumb.
     */
    int changedProgress = 0;
    /**
     * Default used only when no player exists at setup time; otherwise it becomes the duration in
     * milliseconds.
     */
    int SEEKBAR_MAX_PROGRESS = 1000;
    /**
     * True while the user drags the thumb, so the update loop does not move it.
     */
    boolean lockSeekBar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.us360player);

        // Must run before PlayFile, because both pipelines compare resolutions against this limit.
        GLMAX_TEXTURE_SIZE = SystemCapability.getMaxTextureSize();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Files come in as "File0" up to "File(Count-1)". For example, Count 2 reads File0 and
        // File1, and a missing entry becomes the string "null".
        ssid = bundle.getString("SSID", "null");
        int count = bundle.getInt("Count", 0);
        String explorPath = bundle.getString("explorPath", "");

        Vector<String> getfileName = new Vector<String>();
        for (int i = 0; i < count; ++i) {
            String fileName = bundle.getString("File" + String.valueOf(i), "null");
            getfileName.add(fileName);
        }

        //Parser only one time throughout the entire player's lifecycle.
        if ("".equals(explorPath)) {
            // An empty explorPath, which is also the default when the extra is absent, parses by
            // SSID. Any other value parses the names against that path.
            playbackFiles = new us360FileTypeParser(this).Parse(ssid, getfileName);
        } else {
            playbackFiles = new us360FileTypeParser(this).ParseOuterPath(explorPath, getfileName);
        }

        // This static flag is read right after parsing; nothing in this class resets it.
        if (isCorrectFName == false) {
            Toast.makeText(this, "This file name is not correct", Toast.LENGTH_LONG).show();
        }

        // UIGeneralSetup runs here and again inside UIForPhoto or UIForVideo on the first file,
        // which rebinds the same views and listeners.
        UIGeneralSetup();
        UISelectListSetup();

        progressDlg = new ProgressDialog(this);
        progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDlg.setMessage("Data loading, Please wait.");
        progressDlg.setCancelable(false);
        progressDlg.setIndeterminate(false);
        // The dialog is shown and dismissed within onCreate, around the synchronous PlayFile(0)
        // call.
        progressDlg.show();

        // Only the first parsed file is played.
        PlayFile(0);

        if (progressDlg.isShowing() && progressDlg != null) { //to stop the Loading Dialog
            progressDlg.dismiss();
        }
    }

    //Interface for select file
    //--------------------------------------------------------------
    private interface SelectFileFuntion {
        boolean ENABLE = true;
    }

    /**
     * Tears down before building: the old library is paused and destroyed, and the player is
     * destroyed. The header info and URI for the new file are set next, and only then is the
     * pipeline chosen, because the loaders and the player read those fields.
     */
    private void PlayFile(int index) {
        if (playbackFiles.isEmpty()) {
            return;
        }

        if (index >= playbackFiles.capacity()) //if the index of file was over the max size, don't do any thing.
        {
            return;
        }

        // The old library is released before a new one is built on the same R.id.gl_view.
        if (mVRLibrary != null) {
            mVRLibrary.onPause(this);
            mVRLibrary.onDestroy();
            mVRLibrary = null;
        }

        // The player is destroyed for photos too; only the playable-video branch initialises it
        // again.
        mMediaPlayerWrapper.destroy();

        us360FileTypeParser.us360File file = playbackFiles.elementAt(index);

        if (file.fileTypeIs() == us360FileTypeParser.FileType.PHOTO) {
            // Photos pass 0 and every other type passes 1; the info button uses the same 0/1
            // convention with getInfoMsg.
            mHeaderInfo.setFileInfo(file.getFullFileName(), 0);
        } else {
            mHeaderInfo.setFileInfo(file.getFullFileName(), 1);
        }

        CurrentUri = Uri.fromFile(new File(file.getFullFileName()));

        // A file type with no case here leaves mVRLibrary null after the teardown.
        switch (file.fileTypeIs()) {
            case PHOTO:
                mVRLibrary = createPhoto_VRLibrary(file.projectionTypeWithResolutionIs());
                UIForPhoto(file.projectionTypeIs());
                break;

            case VIDEO:
                us360FileTypeParser.ProjectionTypeWithResolution Data = file.projectionTypeWithResolutionIs();

                // A 0x0 size is treated as a failed decode. Data is changed in place to a 10x10
                // plane and the URI is cleared, so the photo pipeline shows the black drawable and
                // the playback controls stay hidden.
                if (Data.ImageWidth == 0 && Data.ImageHeight == 0) {
                    Toast.makeText(this, "Decode file error ", Toast.LENGTH_LONG).show();
                    Data.Type = us360FileTypeParser.ProjectionType.PLANE;
                    Data.ImageHeight = 10;
                    Data.ImageWidth = 10;
                    CurrentUri = null;

                    mVRLibrary = createPhoto_VRLibrary(Data);
                    UIForPhoto(PLANE);

                } else if (Data.ImageWidth > GLMAX_TEXTURE_SIZE || Data.ImageHeight > GLMAX_TEXTURE_SIZE) {
                    Toast.makeText(this, "Resolution is heigher than system's limitation ", Toast.LENGTH_LONG).show();
                    Data.Type = PLANE;
                    Data.ImageHeight = 10;
                    Data.ImageWidth = 10;
                    CurrentUri = null;

                    mVRLibrary = createPhoto_VRLibrary(Data);
                    UIForPhoto(PLANE);

                } else {
                    Log.i(TAG, " file resolution : " + Data.ImageWidth + Data.ImageHeight);
                    // Must run before createVideo_VRLibrary and UIForVideo: the library's surface
                    // callback hands its surface to this player, and UIForVideo reads the player's
                    // duration.
                    InitMediaPlayerWrapper();
                    mVRLibrary = createVideo_VRLibrary(Data);
                    UIForVideo(file.projectionTypeIs());
                }
                break;
        }
    }

    /**
     * Initialises the player, logs errors, forwards video size changes to the library, then opens
     * and prepares CurrentUri when it is set.
     */
    protected void InitMediaPlayerWrapper() {
        mMediaPlayerWrapper.init();
        mMediaPlayerWrapper.getPlayer().setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                String error = String.format("Play Error what=%d extra=%d", what, extra);
                Log.w(TAG, error);
                // Returning true reports the error as handled; it is only logged.
                return true;
            }
        });
        mMediaPlayerWrapper.getPlayer().setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
                // Resolved through the getter at callback time, because mVRLibrary is assigned
                // only after this method returns.
                getVRLibrary().onTextureResize(width, height);
            }
        });

        if (CurrentUri != null) {
            mMediaPlayerWrapper.openRemoteFile(CurrentUri.toString());
            mMediaPlayerWrapper.prepare();
        }
    }

    protected MDVRLibrary createVideo_VRLibrary(us360FileTypeParser.ProjectionTypeWithResolution type) {
        // This static flag is reset on every build, so each new file starts in normal display
        // rather than cardboard mode.
        MDVRLibrary.isCardBoardEnable = false;

        MDVRLibrary.Builder builder = MDVRLibrary.with(this)
                .displayMode(MDVRLibrary.DISPLAY_MODE_NORMAL);

        //Projection mode
        switch (type.Type) {
            case PLANE:
                // Both the current and the file projection are set. A PLANE video also passes its
                // resolution as the texture size; a projection type with no case here leaves both
                // fields unchanged.
                fileProjectionMode = nowProjectionMode = 209;

                builder = builder.projectionMode(nowProjectionMode)
                        .setTextureSize(type.ImageWidth, type.ImageHeight)
                        .interactiveMode(7);
                break;

            case CYLINDER:
                // Cylinder videos use mode 215, while cylinder photos use the sphere mode.
                fileProjectionMode = nowProjectionMode = 215;

                builder = builder.projectionMode(nowProjectionMode)
                        .interactiveMode(7);
                break;

            case SPHERICAL:
                fileProjectionMode = nowProjectionMode = MDVRLibrary.PROJECTION_MODE_SPHERE;

                builder = builder.projectionMode(nowProjectionMode)
                        .interactiveMode(7);
                break;

        }

        //Create
        return builder
                .asVideo(new MDVRLibrary.IOnSurfaceReadyCallback() {
                    @Override
                    public void onSurfaceReady(Surface surface) {
                        // The player renders into the surface the library creates.
                        mMediaPlayerWrapper.setSurface(surface);
                    }
                })
                .pinchConfig(new MDPinchConfig().setMin(1.0f).setMax(8.0f).setDefaultValue(0.1f))
                .pinchEnabled(true)
                .projectionFactory(new CustomProjectionFactory())
                .setWhichActivity(1)
                .build(R.id.gl_view);
    }

    /**
     * Picks the loader by comparing the parsed resolution with the GL limit. The provider reads
     * CurrentUri when the library asks for the bitmap, not when the library is built.
     */
    protected MDVRLibrary createPhoto_VRLibrary(us360FileTypeParser.ProjectionTypeWithResolution type) {

        MDVRLibrary.isCardBoardEnable = false;
        boolean ScaleDown = false;

        // For example, with a 4096 limit, 8000x4000 is scaled down, while 4096x2048 is exactly at
        // the limit and loads at full size.
        if (type.ImageWidth > GLMAX_TEXTURE_SIZE || type.ImageHeight > GLMAX_TEXTURE_SIZE) {
            ScaleDown = true;
        }

        MDVRLibrary.Builder builder;

        builder = MDVRLibrary.with(this)
                .displayMode(MDVRLibrary.DISPLAY_MODE_NORMAL);

        //images larger than the GL texture limit are scaled down on load
        if (ScaleDown == true) {
            builder = builder.asBitmap(new MDVRLibrary.IBitmapProvider() {
                @Override
                public void onProvideBitmap(MD360BitmapTexture.Callback callback) {
                    // Reads the field at call time, so it sees the null URI that the video
                    // fallbacks set.
                    loadImageAndScaleDown(CurrentUri, callback);
                }
            });
        } else {
            builder = builder.asBitmap(new MDVRLibrary.IBitmapProvider() {
                @Override
                public void onProvideBitmap(MD360BitmapTexture.Callback callback) {
                    loadImage(CurrentUri, callback);
                }
            });
        }

        //Projection mode
        switch (type.Type) {
            case PLANE:
                // Plane photos set the texture size and the custom projection factory here,
                // whereas videos add the factory to every case at build time.
                fileProjectionMode = nowProjectionMode = 209;

                builder = builder.projectionMode(nowProjectionMode)
                        .setTextureSize(type.ImageWidth, type.ImageHeight)
                        .projectionFactory(new CustomProjectionFactory())
                        .interactiveMode(7).pinchEnabled(true);
                break;

            case CYLINDER: {
                // Cylinder photos share the sphere settings with spherical photos.
                fileProjectionMode = nowProjectionMode = MDVRLibrary.PROJECTION_MODE_SPHERE;

                builder = builder.projectionMode(nowProjectionMode)
                        .setTextureSize(type.ImageWidth, type.ImageHeight).interactiveMode(7)
                        .projectionFactory(new CustomProjectionFactory()).pinchEnabled(true);
            }
            break;

            case SPHERICAL:
                fileProjectionMode = nowProjectionMode = MDVRLibrary.PROJECTION_MODE_SPHERE;

                builder = builder.projectionMode(nowProjectionMode)
                        .setTextureSize(type.ImageWidth, type.ImageHeight).interactiveMode(7)
                        .projectionFactory(new CustomProjectionFactory()).pinchEnabled(true);
                break;

        }
        return builder
                .setWhichActivity(1)
                .build(R.id.gl_view);

    }

    /**
     * Decodes the file at full size. With no URI, as in the video fallbacks, or a file that cannot
     * be decoded, the black drawable is used instead.
     */
    private void loadImage(Uri uri, MD360BitmapTexture.Callback callback) {

        // ARGB_8888 keeps four bytes per pixel, and inJustDecodeBounds false makes the decode
        // return pixels rather than only the size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = false;

        if (uri != null) {
            Bitmap bm = BitmapFactory.decodeFile(uri.getPath(), options);
            if (bm == null) {
                bm = BitmapFactory.decodeResource(getResources(), R.drawable.black);
            }

            // A decoded image from a cropped panorama is padded back to its full frame before
            // upload.
            if (mHeaderInfo.hasCroppedArea == true) {
                callback.texture(overlayBlack(bm));
            } else {
                callback.texture(bm);
            }
        } else {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.black);
            callback.texture(bm);
        }
    }

    /**
     * Scales the longer side down to exactly the texture limit and keeps the aspect ratio. A file
     * that cannot be decoded is replaced by the black drawable first.
     */
    private void loadImageAndScaleDown(Uri uri, MD360BitmapTexture.Callback callback) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = false;

        if (uri != null) {
            Bitmap bm = BitmapFactory.decodeFile(uri.getPath(), options);
            if (bm == null) {
                bm = BitmapFactory.decodeResource(getResources(), R.drawable.black);
            }

            // A failed decode leaves the black drawable here, and it is scaled to the limit like
            // any other image.
            int width = bm.getWidth();
            int height = bm.getHeight();
            float scale = 0;
            // The longer side sets the scale, and a square image uses height. For example, with a
            // 4096 limit, 8000x4000 gives scale 0.512 and a 4096x2048 result.
            if (width > height) {
                scale = ((float) GLMAX_TEXTURE_SIZE) / width;
            } else {
                scale = ((float) GLMAX_TEXTURE_SIZE) / height;
            }

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            // Filter false resizes without smoothing. The original is recycled only after the
            // scaled copy exists.
            Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
            bm.recycle();

            // Padding uses the already-scaled bitmap, so overlayBlack derives its scale from the
            // reduced width.
            if (mHeaderInfo.hasCroppedArea == true) {
                callback.texture(overlayBlack(resizedBitmap));
            } else {
                callback.texture(resizedBitmap);
            }

        } else {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.black);
            callback.texture(bm);
        }
    }

    /**
     * Used by the video size listener, which needs the library that is current when the callback
     * fires.
     */
    public MDVRLibrary getVRLibrary() {
        return mVRLibrary;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVRLibrary != null) {
            mVRLibrary.onDestroy();
        }

        // Runs after the library is destroyed. Removing every Handler message stops the 50 ms
        // update loop; the handler is null if no file reached the UI setup.
        mMediaPlayerWrapper.destroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVRLibrary != null) {
            mVRLibrary.onPause(this);
        }
        // The player is paused alongside the library whatever the file type is.
        mMediaPlayerWrapper.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVRLibrary != null) {
            mVRLibrary.onResume(this);
        }
        mMediaPlayerWrapper.resume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void UIForVideo(us360FileTypeParser.ProjectionType type) {
        // The control panel is built once, so the seek-bar range, looping and seeking are decided
        // by the player state during the first file.
        if (UIInited == false) {
            UIGeneralSetup();
            UIVideoControlPanelSetup();

            UIInited = true;
        }

        playerController.setVisibility(View.VISIBLE);

        mDuration = 0;
        // If this still returns 0, the update loop fetches the duration again and sets the
        // seek-bar max.
        mDuration = mMediaPlayerWrapper.getPlayer().getDuration();
        txt_totalTime.setText(buildTimeMilli(mDuration));
        txt_persentTime.setText(buildTimeMilli(0));
        skb_time.setProgress(0);

        UIForType(type);
    }

    private void UIForPhoto(us360FileTypeParser.ProjectionType type) {
        if (UIInited == false) {
            UIGeneralSetup();
            UIVideoControlPanelSetup();

            UIInited = true;
        }

        //player controller Layout visibility false
        playerController.setVisibility(View.GONE);

        UIForType(type);
    }

    private void UIForType(us360FileTypeParser.ProjectionType type) {
        // Plane files hide both mode selectors; any other projection shows them.
        if (type == PLANE) {
            btn_playmode.setVisibility(View.GONE);
            btn_cardBoard.setVisibility(View.GONE);
        } else {
            btn_playmode.setVisibility(View.VISIBLE);
            btn_cardBoard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the overlay views and attaches the mode listeners. Every listener calls mVRLibrary at
     * click time, so it acts on whichever library PlayFile built last.
     */
    private void UIGeneralSetup() {

        playmode_select = (LinearLayout) findViewById(R.id.playmode_select);
        playmode_select.setVisibility(View.GONE);

        cardboardmode_select = (LinearLayout) findViewById(R.id.cardboardmode_select);
        cardboardmode_select.setVisibility(View.GONE);

        btn_playmode = (ImageButton) findViewById(R.id.btn_playmode);
        btn_playmode.setVisibility(View.VISIBLE);

        btn_playmode1 = (ImageButton) findViewById(R.id.btn_playmode1);
        btn_playmode2 = (ImageButton) findViewById(R.id.btn_playmode2);
        btn_playmode3 = (ImageButton) findViewById(R.id.btn_playmode3);

        btn_cardBoard = (ImageButton) findViewById(R.id.btn_cardboardmode);
        btn_cardBoard.setImageResource(R.drawable.mode_map_front_on);
        btn_cardBoard.setVisibility(View.VISIBLE);

        btn_cardBoard1 = (ImageButton) findViewById(R.id.btn_cardboardmode1);
        btn_cardBoard2 = (ImageButton) findViewById(R.id.btn_cardboardmode2);
        btn_cardBoard3 = (ImageButton) findViewById(R.id.btn_cardboardmode3);
        btn_cardBoard4 = (ImageButton) findViewById(R.id.btn_cardboardmode4);

        img_info = (ImageButton) findViewById(R.id.img_info);

        btn_playmode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening either selector row always closes the other one.
                if (playmode_select.isShown()) {
                    playmode_select.setVisibility(View.GONE);
                } else {
                    playmode_select.setVisibility(View.VISIBLE);
                }
                cardboardmode_select.setVisibility(View.GONE);
            }
        });

        btn_playmode1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each play-mode option switches the interactive mode by number, sets the matching
                // icon and closes the row.
                mVRLibrary.switchInteractiveMode(PanoramaGLActivity.this, 7);
                btn_playmode.setImageResource(R.drawable.demo_cycle_f);
                playmode_select.setVisibility(View.GONE);
            }
        });

        btn_playmode2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mVRLibrary.switchInteractiveMode(PanoramaGLActivity.this, 6);
                btn_playmode.setImageResource(R.drawable.demo_cycle);
                playmode_select.setVisibility(View.GONE);
            }
        });

        btn_playmode3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mVRLibrary.switchInteractiveMode(PanoramaGLActivity.this, 3);
                btn_playmode.setImageResource(R.drawable.compass_off);
                playmode_select.setVisibility(View.GONE);
            }
        });

        btn_cardBoard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isShown on the first option is true only while its row and its ancestors are
                // visible, so it serves as the row's visibility test.
                if (btn_cardBoard1.isShown()) {
                    cardboardmode_select.setVisibility(View.GONE);
                } else {
                    cardboardmode_select.setVisibility(View.VISIBLE);
                }
                playmode_select.setVisibility(View.GONE);
            }
        });

        btn_cardBoard1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (playerController != null)
                    playerController.setVisibility(View.VISIBLE);

                // Mode 209 with normal display, no anti-distortion and interactive mode 7. The
                // pinch is reset and the playback controls are shown again.
                nowProjectionMode = 209;
                MDVRLibrary.isCardBoardEnable = false;
                mVRLibrary.switchProjectionMode(PanoramaGLActivity.this, 209);
                mVRLibrary.switchDisplayMode(PanoramaGLActivity.this, MDVRLibrary.DISPLAY_MODE_NORMAL);
                mVRLibrary.setAntiDistortionEnabled(false);
                mVRLibrary.switchInteractiveMode(PanoramaGLActivity.this, 7);
                mVRLibrary.resetPinch();
                btn_cardBoard.setImageResource(R.drawable.mode_map_on);
                btn_playmode.setImageResource(R.drawable.demo_cycle_f);
                cardboardmode_select.setVisibility(View.GONE);
            }
        });

        btn_cardBoard2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (playerController != null)
                    playerController.setVisibility(View.VISIBLE);

                nowProjectionMode = 216;
                MDVRLibrary.isCardBoardEnable = false;
                mVRLibrary.switchProjectionMode(PanoramaGLActivity.this, 216);
                mVRLibrary.switchDisplayMode(PanoramaGLActivity.this, MDVRLibrary.DISPLAY_MODE_NORMAL);
                mVRLibrary.setAntiDistortionEnabled(false);
                mVRLibrary.switchInteractiveMode(PanoramaGLActivity.this, 7);
                // Unlike the other options, this one sets a fixed pinch scale of 3.0 instead of
                // resetting it.
                mVRLibrary.setPinchScale(3.0f);
                btn_cardBoard.setImageResource(R.drawable.little_planet_on);
                btn_playmode.setImageResource(R.drawable.demo_cycle_f);
                cardboardmode_select.setVisibility(View.GONE);
            }
        });

        btn_cardBoard3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (playerController != null)
                    playerController.setVisibility(View.VISIBLE);

                // Returns to the projection the current file was built with.
                nowProjectionMode = fileProjectionMode;
                MDVRLibrary.isCardBoardEnable = false;
                mVRLibrary.switchProjectionMode(PanoramaGLActivity.this, fileProjectionMode);
                mVRLibrary.switchDisplayMode(PanoramaGLActivity.this, MDVRLibrary.DISPLAY_MODE_NORMAL);
                mVRLibrary.setAntiDistortionEnabled(false);
                mVRLibrary.switchInteractiveMode(PanoramaGLActivity.this, 7);
                mVRLibrary.resetPinch();
                btn_cardBoard.setImageResource(R.drawable.mode_map_front_on);
                btn_playmode.setImageResource(R.drawable.demo_cycle_f);
                cardboardmode_select.setVisibility(View.GONE);
            }
        });

        btn_cardBoard4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (playerController != null)
                    playerController.setVisibility(View.GONE);

                nowProjectionMode = fileProjectionMode;
                // The only option that sets the static cardboard flag. It also switches to glass
                // display with anti-distortion and interactive mode 3, and hides the playback
                // controls.
                MDVRLibrary.isCardBoardEnable = true;
                mVRLibrary.switchProjectionMode(PanoramaGLActivity.this, fileProjectionMode);
                mVRLibrary.switchDisplayMode(PanoramaGLActivity.this, MDVRLibrary.DISPLAY_MODE_GLASS);
                mVRLibrary.setAntiDistortionEnabled(true);
                mVRLibrary.switchInteractiveMode(PanoramaGLActivity.this, 3);
                mVRLibrary.resetPinch();
                btn_cardBoard.setImageResource(R.drawable.google_cardboard);
                btn_playmode.setImageResource(R.drawable.compass_off);
                cardboardmode_select.setVisibility(View.GONE);
            }
        });

        img_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String msg = null;

                if (playbackFiles.isEmpty() == false) {
                    // The message type is chosen from the first file in the list, using the same
                    // 0/1 convention as setFileInfo.
                    us360FileTypeParser.us360File file = playbackFiles.elementAt(0);

                    if (file.fileTypeIs() == us360FileTypeParser.FileType.PHOTO) {
                        msg = mHeaderInfo.getInfoMsg(0);
                    } else {
                        msg = mHeaderInfo.getInfoMsg(1);
                    }
                } else {
                    msg = "No choice any file.";
                }

                new AlertDialog.Builder(PanoramaGLActivity.this)
                        .setTitle("About")
                        .setMessage(msg)
                        .setPositiveButton("OK", null)
                        .show();
            }
        });
    }

    private void UIVideoControlPanelSetup() {
        playerController = (LinearLayout) findViewById(R.id.playercontroller);
        playerController.setVisibility(View.VISIBLE);

        txt_persentTime = (TextView) findViewById(R.id.txt_persentTime);
        txt_totalTime = (TextView) findViewById(R.id.txt_totalTime);
        skb_time = (SeekBar) findViewById(R.id.skb_time);

        if (mMediaPlayerWrapper.getPlayer() != null) {
            // Durations are in milliseconds, so progress equals playback position. For example, a
            // 90,000 ms clip gives max 90000, and seekTo uses the progress value directly.
            SEEKBAR_MAX_PROGRESS = (int) mMediaPlayerWrapper.getPlayer().getDuration();
            mMediaPlayerWrapper.getPlayer().setLooping(true);

            skb_time.setMax(SEEKBAR_MAX_PROGRESS);
            skb_time.setProgress(0);

            // Seeking is allowed only when the header info flag is set; otherwise the bar just
            // shows progress.
            if (mHeaderInfo.show_IFD_MvhdVideoPlayTime == true) {
                skb_time.setEnabled(true);
                skb_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        changedProgress = progress;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        lockSeekBar = true;
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (mMediaPlayerWrapper.getPlayer() != null) {
                            mMediaPlayerWrapper.getPlayer().seekTo(changedProgress);
                            // Seeks, then pins the thumb to the chosen value. Unlocking afterwards
                            // lets the loop report the new position.
                            skb_time.setProgress(changedProgress);
                        }

                        lockSeekBar = false;
                    }
                });
            } else {
                skb_time.setEnabled(false);
            }

        } else {
            skb_time.setMax(SEEKBAR_MAX_PROGRESS);
            skb_time.setProgress(0);
            skb_time.setEnabled(false);
        }

        btn_stop = (Button) findViewById(R.id.btn_stop);
        btn_stop.setText("Stop");
        btn_stop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles by asking the player whether it is playing. With no player it only
                // resumes and resets the label.
                if (mMediaPlayerWrapper.getPlayer() != null) {
                    if (mMediaPlayerWrapper.getPlayer().isPlaying()) {
                        mMediaPlayerWrapper.pause();
                        btn_stop.setText("Play");
                    } else {
                        mMediaPlayerWrapper.resume();
                        btn_stop.setText("Stop");
                    }
                } else {
                    mMediaPlayerWrapper.resume();
                    btn_stop.setText("Stop");
                }
            }
        });

        mHandler = null;
        // Created on the UI thread, so the delayed update runs there too.
        mHandler = new Handler();

        // Called from the UI thread, so the first pass runs right away. After that it reposts
        // itself every 50 ms through mHandler until onDestroy removes it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips updates while dragging or without a player, but always reposts below.
                if (mMediaPlayerWrapper.getPlayer() != null && lockSeekBar == false) {
                    // Retried on every tick while the duration reads 0. Once it is known, the
                    // label and the seek-bar max are set, replacing the value chosen at setup.
                    if (mDuration == 0) {
                        mDuration = mMediaPlayerWrapper.getPlayer().getDuration();
                        txt_totalTime.setText(buildTimeMilli(mDuration));
                        skb_time.setMax((int) mDuration);
                    }

                    long mCurrentTime = mMediaPlayerWrapper.getPlayer().getCurrentPosition();
                    int mCurrentPosition = (int) mCurrentTime;
                    skb_time.setProgress(mCurrentPosition);
                    txt_persentTime.setText(buildTimeMilli(mCurrentTime));
                }

                // Reposted unconditionally, so the loop keeps running for photos as well.
                mHandler.postDelayed(this, 50);
            }
        });
    }

    /**
     * Hides the file list and its button; no adapter is attached here.
     */
    private void UISelectListSetup() {
        btn_select = (Button) findViewById(R.id.btn_test);
        listview = (ListView) findViewById(R.id.listview_select);
        listview.setVisibility(View.GONE);
        btn_select.setVisibility(View.GONE);
    }

    /**
     * Splits milliseconds into h:m:s. For example, 3,725,000 ms is 3725 s and gives 01:02:05;
     * 65,000 gives 01:05; 500 gives 00:00; 360,000,000 gives 100:00:00 unpadded; zero or less
     * gives --:--.
     */
    private String buildTimeMilli(long duration) {
        final long total_seconds = duration / 1000;

        // For convenience, we re-mix the time into minutes and seconds.
        final long hours = total_seconds / 3600;
        final long minutes = (total_seconds % 3600) / 60;
        final long seconds = total_seconds % 60;

        if (duration <= 0) {    //Check time error
            return "--:--";
        }

        if (hours >= 100) {   //Check over 100hours
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        } else if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }
    }

    /**
     * Places a bitmap from a cropped panorama onto a black frame sized to the full panorama at the
     * bitmap's scale, always at the left edge.
     */
    private Bitmap overlayBlack(Bitmap bm) {
        Bitmap bm_black = BitmapFactory.decodeResource(getResources(), R.drawable.black);

        int o_ImgWidth = mHeaderInfo.FullPanoWidthPixels;
        int o_ImgHeight = mHeaderInfo.FullPanoHeightPixels;

        int imgWidth = bm.getWidth();

        // Full width 3840 over image width 2048 gives scale 1.875, so the frame is 2048 wide and
        // the full height and the crop top are divided by the same scale, then rounded.
        float scale = (float) o_ImgWidth / imgWidth;

        int left = 0;
        // Continuing the example in the comment below: a crop top of 480 becomes 256, and a full
        // height of 1920 becomes a 1024 frame height.
        int top = Math.round(mHeaderInfo.CroppedAreaTopPixels / scale);

        Bitmap bm_background = Bitmap.createScaledBitmap(bm_black, Math.round(o_ImgWidth / scale), Math.round(o_ImgHeight / scale), false);

        return overlay(bm_background, bm, left, top);
    }

    /**
     * Copies bmp1's size and config, draws bmp1 first and then bmp2 at the offset; any part of
     * bmp2 past the edges is clipped.
     */
    private Bitmap overlay(Bitmap bmp1, Bitmap bmp2, int left, int top) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, left, top, null);
        return bmOverlay;
    }

}
