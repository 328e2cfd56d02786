/*
 * Runs the camera's main screen around a Player view. onCreate wires the albums grid, the settings
 * list, and the live-view and camera controls, loads the saved connection setting and calls
 * connect(); connect() probes the camera on a background thread and then starts the Player's
 * client. After that, the updateUI task polls the client thread's reply flags every 200 ms,
 * consumes each flag by writing 0 back, and hands the replies to the albums, settings and
 * camera-control sections, which send commands back through Player. Static fields outlive the
 * activity, which is why connect() and stopLiveControls reset some of them.
 */
package com.velrolia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.strategy.interactive.InteractiveModeManager;
import com.asha.vrlib.texture.MD360BitmapTexture;
import com.velrotix.panoram.PanoramaGLActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * The main screen: connects to the camera, shows its live view and its status. The other classes
 * share the connection state through the static fields below.
 */
public class MainActivity extends Activity {
	private static final String TAG = "MainActivity";
	private static final int UPDATE_INTERVAL = 200;		// ms between two looks at the connection
	private static final int DATA_SWAP_INTERVAL = 2000;	// ms between two status requests

	//-------------------------------Connection state-----------------------------------
	public static int servePort = 8555;				// port that answered the probe; 8555 = none
	public static int idCheck = 0;					// 1: ID check pending, 0: passed, 3: Wi-Fi request
	public static boolean isLock = true;
	public static int socketChk = 0;				// 1: 8556 answered, 2: 8557 answered
	/**
	 * Set to 1 at the end of each probe run, just before the client is started.
	 */
	public static int canConnect = 0;
	public static int reConnectWifi = 0;
	public static boolean canResendFirst = false;
	public static boolean canResendH264 = false;
	/**
	 * Replaced by a fresh, initialised instance on each connect, so command flags from an earlier
	 * session are not kept.
	 */
	public static SocketCmdStatus socketCmdSt = new SocketCmdStatus();
	public static String ssid = "";
	//-------------------------------Live view state------------------------------------
	public static boolean reInitDecoder = false;
	public static int interactiveTemp = 0;
	/**
	 * Live-view mode as an index into MODE_NAMES, set by the mode buttons and by the settings
	 * block.
	 */
	public static int modeTemp = 0;
	/**
	 * Resolution 1..3 from the RES_IDS buttons or the settings block; sent together with modeTemp.
	 */
	public static int resTemp = 0;
	public static int ResolutionMode = 0;
	public static boolean canClosedLoading = false;
	public static boolean hasRecLiveStreaming = false;
	public static boolean hasLiveData = false;
	public static boolean isReadyRender = false;
	public static int FPS = 0;
	//-------------------------------Camera state---------------------------------------
	public static int camera_switch = 0;			// 0: photo, 1: video
	public static int mRecordEn = 0;
	public static int temp = 0;
	public static int count = 0;
	public static boolean checkCameraUI = false;
	public static int timeLapse_mode = 0;
	//-------------------------------Wi-Fi request, GPS---------------------------------
	public static int getWifiQuest = 0;
	/**
	 * Stays -1 until the user answers the Wi-Fi request; then 1 means yes and 0 means no.
	 */
	public static int wifiQuest = -1;
	public static boolean isWifiQuestOk = false;
	public static boolean getGPSService = false;
	public static Location NowLocation = null;
	//-------------------------------Albums---------------------------------------------
	public static Vector<String> mNeedTHMFileName = new Vector<String>();
	public static ImageAdapter ad = null;
	public static ProgressDialog pd = null;
	public static ProgressDialog pd_thm = null;
	public static ProgressDialog pd_download = null;
	public static ProgressDialog pd_albums = null;

	Player mPlayer;
	UserConfig userConfig = new UserConfig();
	TextView txt_status;
	TextView txt_reconnetmsg;
	Button btn_wificonnect;
	/**
	 * Main-thread handler that runs updateUI; onDestroy removes its callbacks.
	 */
	private Handler handler = new Handler();
	/**
	 * The probe thread; while it is alive, connect() starts no other and updateUI reads no client
	 * flags.
	 */
	private Thread connectThread = null;
	/**
	 * Time of the last status request, compared with DATA_SWAP_INTERVAL.
	 */
	private long lstDataSwap = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		mPlayer = (Player) findViewById(R.id.surfaceView1);
		// Player gets its second surface, its context and the display size before any control can
		// send through it.
		mPlayer.setSurfaceView2((SurfaceView2) findViewById(R.id.multiSurfaceView2));
		mPlayer.setContext(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mPlayer.setFullDisplay(dm);

		txt_status = (TextView) findViewById(R.id.modeText);
		txt_reconnetmsg = (TextView) findViewById(R.id.txt_reconnetmsg);
		btn_wificonnect = (Button) findViewById(R.id.btn_wificonnect);
		btn_wificonnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				connect();
			}
		});

		initAlbums();
		initLiveControls();
		initCameraControls();
		// The saved connection setting is read before initSettings, which shows its live-streaming
		// and connect-to rows, and before connect(), which takes the address, port and live mode
		// from it.
		userConfig.readFile2Member();
		initSettings();
		connect();
		// The first updateUI tick; each tick posts the next one.
		handler.postDelayed(updateUI, UPDATE_INTERVAL);
	}

	@Override
	protected void onDestroy() {
		// Polling stops first, so no tick reads the client after its threads are stopped.
		handler.removeCallbacks(updateUI);
		stopLiveControls();
		if (mPlayer.wifiCliThe != null) {
			mPlayer.wifiCliThe.stopThread();
			mPlayer.decoderThe.stopThread();
		}
		super.onDestroy();
	}

	/**
	 * Probes the camera's protocol (8556, then 8557, so the newer one wins), then starts the
	 * client and decoder threads on the address and port of the connection setting.
	 */
	void connect() {
		// A tap on the connect button while a probe is still running does nothing.
		if (connectThread != null && connectThread.isAlive())
			return;
		final String ip = userConfig.getConnectIP();
		final int port = userConfig.getConnectPort();
		final int live = userConfig.getLiveStreaming();
		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// WifiInfo.getSSID wraps a named network in double quotes; they are removed so the name
		// can serve as a folder name.
		ssid = wm.getConnectionInfo().getSSID().replace("\"", "");
		btn_wificonnect.setVisibility(View.GONE);
		txt_reconnetmsg.setText("Connecting to " + ip + " ...");
		hasRecLiveStreaming = false;
		canClosedLoading = true;
		FPS = 0;
		connectThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Reset at the start of each run so that results from an earlier connect cannot be
				// mistaken for this one.
				servePort = 8555;
				socketChk = 0;
				SocketCheckThread check = new SocketCheckThread();
				check.setRemoteIP(ip, 8556);
				check.start();
				// Each probe gets at most 3 s, so a camera that answers on neither port delays the
				// client start by about 6 s.
				waitProbe(check);
				check.stopThread();
				SocketCheckThread2 check2 = new SocketCheckThread2();
				check2.setRemoteIP(ip, 8557);
				check2.start();
				waitProbe(check2);
				check2.stopThread();
				Log.d(TAG, "socketChk = " + socketChk + ", servePort = " + servePort);
				// If no port answered, servePort is still 8555 and no ID check is pending, so
				// updateUI begins status requests at once; otherwise they wait until idCheck
				// becomes 0.
				idCheck = servePort == 8555 ? 0 : 1;
				socketCmdSt = new SocketCmdStatus();
				socketCmdSt.initStatus();
				// The live mode is set on Player before setRemoteIP starts the client.
				Player.liveStreaming = live;
				canConnect = 1;
				mPlayer.setRemoteIP(ip, port, live);
			}
		});
		connectThread.start();
	}

	/**
	 * join gives up after 3000 ms even if the probe still runs, which is why the caller calls
	 * stopThread next; an interrupt only ends the wait early.
	 */
	private static void waitProbe(Thread check) {
		try {
			check.join(3000);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Reads the client thread's reply flags and shows what they bring.
	 */
	private Runnable updateUI = new Runnable() {
		@Override
		public void run() {
			WifiClientThread wifi = mPlayer.wifiCliThe;
			boolean connecting = connectThread != null && connectThread.isAlive();
			if (wifi != null && !connecting) {
				// State 1 reports a lost connection and brings back the connect button, state 2
				// handles the replies, and any other state shows nothing.
				if (wifi.state == 1) {
					txt_reconnetmsg.setText("Connection lost");
					btn_wificonnect.setVisibility(View.VISIBLE);
				} else if (wifi.state == 2) {
					updateAlbums(wifi);
					sendViewport();
					updateSettings(wifi);
					updateCameraControls(wifi);
					// The flag is consumed by writing 0 back, so each settings block is stored and
					// shown once.
					if (wifi.getFristOK == 1) {
						wifi.getFristOK = 0;
						txt_reconnetmsg.setText("");
						Log.d(TAG, "settings block received, version " + wifi.databin.Version);
						onSettingsBlock(wifi.databin);
						showCameraSettings(wifi.databin);
					}
					long now = System.currentTimeMillis();
					// The second test catches a clock set backwards. Without it, now - lstDataSwap
					// would stay negative and no request would go out until the clock passed the
					// old time. Example: lstDataSwap 10,000 and now 5,000 sends a request and sets
					// lstDataSwap to 5,000.
					if (idCheck == 0 && (now - lstDataSwap > DATA_SWAP_INTERVAL || now < lstDataSwap)) {
						lstDataSwap = now;
						mPlayer.sendDataSwap();
					}
					if (wifi.getDataSwapOK == 1) {
						wifi.getDataSwapOK = 0;
						showStatus(wifi);
					}
				}
			}
			// Posted again on every tick, connected or not, until onDestroy removes it.
			handler.postDelayed(this, UPDATE_INTERVAL);
		}
	};

	private void showStatus(WifiClientThread wifi) {
		// Sizes are divided by 1e9, so these are decimal GB: an sd_freesize of 31,900,000,000
		// shows "31.9".
		String sd = wifi.sd_state == 1
				? String.format("SD %.1f / %.1f GB", wifi.sd_freesize / 1e9, wifi.sd_allsize / 1e9)
				: "No SD card";
		txt_status.setText(sd + "   Battery " + wifi.power + "%   " + FPS + " fps");
	}

	//-------------------------------Albums---------------------------------------------
	View albums;
	ReadTHMThread readTHM = null;

	private void initAlbums() {
		ad = new ImageAdapter();
		albums = findViewById(R.id.albums);
		GridView grid = (GridView) findViewById(R.id.gridView1);
		grid.setAdapter(ad);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// XOR with 1 flips only the chosen bit (0↔1, 2↔3, 4↔5), so the download state is
				// kept.
				ad.mImgChosen.set(position, ad.mImgChosen.elementAt(position) ^ 1);
				ad.notifyDataSetChanged();
			}
		});
		int[] buttons = { R.id.btn_imgage, R.id.btn_albums_back, R.id.btn_download, R.id.btn_delete, R.id.btn_play };
		for (int id : buttons)
			findViewById(id).setOnClickListener(albumsClick);
	}

	private View.OnClickListener albumsClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_imgage:		// ask the camera for its list, read the cached thumbnails meanwhile
				albums.setVisibility(View.VISIBLE);
				// updateAlbums merges the lists only after readTHM.isEnd, so the cache is complete
				// by then.
				readTHM = new ReadTHMThread(ssid);
				readTHM.start();
				// The maximum is 0 until a progress reply brings THMTotle.
				pd_albums = showProgress("Reading the camera's file list", 0, false);
				// The command flag is raised before sendPhoto(0).
				socketCmdSt.isSendThmM = true;
				mPlayer.sendPhoto(0);
				break;
			case R.id.btn_albums_back:
				albums.setVisibility(View.GONE);
				break;
			case R.id.btn_download:
				// Only state 1 (chosen, on the camera) or 5 (chosen, partly downloaded) allows a
				// download; a chosen downloaded file (3) alone gives the toast.
				if (!ad.mImgChosen.contains(1) && !ad.mImgChosen.contains(5)) {
					Toast.makeText(MainActivity.this, "Choose the files to download first", Toast.LENGTH_SHORT).show();
					break;
				}
				pd_download = showProgress("Downloading", 0, true);
				mPlayer.sendDownload();
				break;
			case R.id.btn_delete:
				// Deleting needs a chosen file in state 1 or 3; chosen partly downloaded files (5)
				// alone give the toast.
				if (!ad.mImgChosen.contains(1) && !ad.mImgChosen.contains(3)) {
					Toast.makeText(MainActivity.this, "Choose the files to delete first", Toast.LENGTH_SHORT).show();
					break;
				}
				new AlertDialog.Builder(MainActivity.this).setMessage("Delete the chosen files on the camera?")
						.setNegativeButton("Cancel", null)
						.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// updateAlbums waits on pd for the delete reply before it removes
								// the entries.
								pd = ProgressDialog.show(MainActivity.this, "", "Deleting");
								mPlayer.sendDelete();
							}
						}).show();
				break;
			case R.id.btn_play:		// the chosen downloaded files, in the viewer
				Intent intent = new Intent(MainActivity.this, PanoramaGLActivity.class);
				int n = 0;
				// Only state 3 (chosen and fully downloaded) goes to the viewer, as File0, File1
				// and so on: states 3, 0, 3 give File0, File1 and Count 2.
				for (int i = 0; i < ad.mImgChosen.size(); i++)
					if (ad.mImgChosen.elementAt(i) == 3)
						intent.putExtra("File" + n++, localFile(ad.mImgName.elementAt(i)).getName());
				if (n == 0) {
					Toast.makeText(MainActivity.this, "Choose a downloaded file to open", Toast.LENGTH_SHORT).show();
					break;
				}
				// The viewer gets the SSID, which is the folder name localFile uses, together with
				// the bare file names.
				intent.putExtra("SSID", ssid);
				intent.putExtra("Count", n);
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * With canStop the dialog ignores Back and gets a Cancel button that stops the download and
	 * rebuilds the states from the files on disk. Only the download dialog passes true.
	 */
	private ProgressDialog showProgress(String message, int max, boolean canStop) {
		ProgressDialog p = new ProgressDialog(this);
		p.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		p.setMessage(message);
		p.setMax(max);
		if (canStop) {
			p.setCancelable(false);
			p.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mPlayer.sendDownloadStop();
					markFiles();
				}
			});
		}
		p.show();
		return p;
	}

	/**
	 * Follows the albums replies: the list, then the thumbnails that are not cached, the download
	 * and the delete.
	 */
	private void updateAlbums(WifiClientThread wifi) {
		// Each reply flag uses 2 for progress and 1 for done.
		if (wifi.getTHMOK == 2 && pd_albums != null) {
			pd_albums.setMax(wifi.THMTotle);
			pd_albums.setProgress(wifi.THMCount);
		}
		// The flag is left at 1 until the cache reader has ended, so a fast reply is handled on a
		// later tick.
		if (wifi.getTHMOK == 1 && readTHM != null && readTHM.isEnd) {
			wifi.getTHMOK = 0;
			pd_albums.dismiss();
			// Only names missing from the cache are requested: a camera list of P1, P2, V3 with P1
			// cached asks for P2 and V3.
			mNeedTHMFileName.clear();
			for (String name : wifi.mTHMFileName)
				if (!readTHM.mImgName.contains(name))
					mNeedTHMFileName.add(name);
			if (mNeedTHMFileName.isEmpty()) {
				fillAlbums(wifi);
			} else {
				pd_thm = showProgress("Loading thumbnails", mNeedTHMFileName.size(), false);
				socketCmdSt.isSendImgM = true;
				mPlayer.sendNeedPhoto();
			}
		}
		// Progress is the number of thumbnails received so far.
		if (wifi.getImgOK == 2 && pd_thm != null)
			pd_thm.setProgress(wifi.mImage.size());
		if (wifi.getImgOK == 1 && pd_thm != null) {
			wifi.getImgOK = 0;
			pd_thm.dismiss();
			fillAlbums(wifi);
		}
		if (wifi.getDownloadOK == 2 && pd_download != null) {
			pd_download.setMax(wifi.DownloadTotle);
			pd_download.setProgress(wifi.DownloadCount);
		}
		if (wifi.getDownloadOK == 1 && pd_download != null) {
			wifi.getDownloadOK = 0;
			pd_download.dismiss();
			// markFiles checks each local file again, so a finished download shows state 2 and a
			// file cut short shows 4.
			markFiles();
		}
		if (wifi.getDeleteOK == 1 && pd != null) {
			wifi.getDeleteOK = 0;
			pd.dismiss();
			// Walks backwards so removing an index never shifts the entries still to be visited.
			// All four vectors drop the same index together so they stay aligned.
			for (int i = ad.mImgChosen.size() - 1; i >= 0; i--) {
				if (ad.mImgChosen.elementAt(i) == 1 || ad.mImgChosen.elementAt(i) == 3) {
					ad.mImgChosen.remove(i);
					ad.mImgName.remove(i);
					ad.mImage.remove(i);
					ad.mFileSize.remove(i);
				}
			}
			ad.notifyDataSetChanged();
		}
	}

	/** The camera's files in its order, each with its thumbnail just received or cached. */
	private void fillAlbums(WifiClientThread wifi) {
		ad.mImgName.clear();
		ad.mImage.clear();
		ad.mFileSize.clear();
		for (String name : wifi.mTHMFileName) {
			int i = wifi.mImgName.indexOf(name);
			int j = readTHM.mImgName.indexOf(name);
			// A thumbnail just received is used before a cached one, and a name found in neither
			// is left out of the grid.
			if (i >= 0 || j >= 0) {
				ad.mImgName.add(name);
				ad.mImage.add(i >= 0 ? wifi.mImage.elementAt(i) : readTHM.mImage.elementAt(j));
				ad.mFileSize.add(i >= 0 ? wifi.mFileSize.elementAt(i) : readTHM.mFileSize.elementAt(j));
			}
		}
		markFiles();
	}

	/** Marks each file as on the camera only (0), downloaded (2) or partly downloaded (4). */
	private void markFiles() {
		// All choices are cleared; the states are rebuilt to the current length of the name list.
		ad.mImgChosen.clear();
		for (int i = 0; i < ad.mImgName.size(); i++) {
			File f = localFile(ad.mImgName.elementAt(i));
			// Example: a camera size of 1,000,000 with 400,000 bytes on the phone gives 4.
			ad.mImgChosen.add(!f.exists() ? 0 : f.length() < ad.mFileSize.elementAt(i) ? 4 : 2);
		}
		ad.notifyDataSetChanged();
	}

	/** Where DataDownload puts a camera file: photos (P...) as .jpg, videos (V...) as .mp4. */
	private static File localFile(String name) {
		// Example: ssid CAM1 and name V0001 give DCIM/US360_Viewer/CAM1/V0001.mp4 under external
		// storage; any name not starting with V gets .jpg. The static ssid is read at call time.
		return new File(Environment.getExternalStorageDirectory(), "DCIM/US360_Viewer/" + ssid + "/" + name
				+ (name.startsWith("V") ? ".mp4" : ".jpg"));
	}

	//-------------------------------Settings-------------------------------------------
	SettingAdapter settingAdapter;
	ListView settingList;
	String[][] settingSelect;		// each row's choices, by row position; null: no choice list
	AlertDialog ethDialog = null;

	private void initSettings() {
		settingAdapter = new SettingAdapter(this);
		// The positions must match the adapter's row order. Rows 0, 4, 5, 7, 8, 9, 12 and 16 have
		// no list, and chooseSetting handles 5, 7, 12 and 16 itself.
		settingSelect = new String[][] { null, settingAdapter.PhotoModeSelect, settingAdapter.TimeLapseModeSelect,
				settingAdapter.LightFreqSelect, null, null, settingAdapter.SleepSelect, null, null, null,
				settingAdapter.BatteryModeSelect, settingAdapter.WiFiChannelSelect, null, settingAdapter.FanCtrlSelect,
				settingAdapter.LiveStreamingSelect, settingAdapter.ColorCtrlSelect, null, settingAdapter.ConnectToSelect };
		settingList = (ListView) findViewById(R.id.listView1);
		settingList.setAdapter(settingAdapter);
		settingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chooseSetting(position);
			}
		});
		final View steup = findViewById(R.id.steup_select);
		findViewById(R.id.btn_setup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				steup.setVisibility(steup.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		int[] groups = { R.id.btn_setting_us360, R.id.btn_setting_phone, R.id.btn_setting_others };
		// Each group button scrolls the list to its section's header row.
		int[] headers = { settingAdapter.getUS360SepartedPosition(), settingAdapter.getPhoneSepartedPosition(),
				settingAdapter.getOthersSepartedPosition() };
		for (int i = 0; i < groups.length; i++) {
			final int header = headers[i];
			findViewById(groups[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					settingList.setSelection(header);
				}
			});
		}
		// Defaults are shown until the camera's block arrives.
		showSettings(new DataBin());
	}

	/**
	 * The camera's settings block has arrived: it is kept in the settings file and shown in the rows.
	 */
	private void onSettingsBlock(DataBin databin) {
		databin.WriteUS360DataBin();
		showSettings(databin);
	}

	private void showSettings(DataBin databin) {
		// Rows without a choice list keep whatever text they have.
		for (int pos = 0; pos < settingSelect.length; pos++) {
			if (settingSelect[pos] != null)
				settingAdapter.changeState(pos, settingAdapter.getMainText(pos), settingAdapter.getSubText(pos, settingIndex(pos, databin)));
		}
	}

	/**
	 * The choice a row shows for a settings block (camera rows) or for the connection setting.
	 */
	private int settingIndex(int pos, DataBin databin) {
		switch (pos) {
		case 1:
			return databin.getCaptureMode();
		case 2:
			return databin.getTimeLapseMode();
		case 3:
			// A frequency of 50 gives choice 0; any other value gives 1.
			return databin.getExposureFreq() == 50 ? 0 : 1;
		case 6:
			// The disable time is looked up in a fixed list: 180 gives 2, and a value not in the
			// list gives -1.
			return Arrays.asList(60, 120, 180, 300, -2).indexOf(databin.getWifiDisableTime());
		case 10:
			return databin.getUserCtrl30Fps();
		case 11:
			// The camera counts channels from 1, so channel 6 is choice 5.
			return databin.getWifiChannel() - 1;
		case 13:
			return databin.getFanControl();
		case 14:
			// Rows 14 and 17 come from the saved connection setting, not from the block.
			return userConfig.getLiveStreaming();
		case 15:
			return databin.getColorSTMode();
		case 17:
			return userConfig.getConnectMode();
		}
		// Any row without a case gets -1.
		return -1;
	}

	/**
	 * Sends (or keeps, for the connection rows) a row's choice and shows it.
	 */
	private void sendSetting(int pos, int which) {
		switch (pos) {
		case 1:
			mPlayer.sendCaptureMode(which);
			// The photo count is looked up by the same index: choice 2 sends a count of 5.
			mPlayer.sendCaptureCnt(PHOTO_COUNTS[which]);
			break;
		case 2:
			mPlayer.sendTimeLapse(which);
			timeLapse_mode = which;
			break;
		case 3:
			// The inverse of row 3 in settingIndex: choice 0 sends 50 and any other choice sends
			// 60.
			mPlayer.sendEPFreq(which == 0 ? 50 : 60);
			break;
		case 6:
			mPlayer.sendWifiDisableTime(which);
			break;
		case 10:
			mPlayer.sendChangeFPS(which);
			break;
		case 11:
			mPlayer.sendWifiChannel(which + 1);
			break;
		case 13:
			mPlayer.sendFanCtrl(which);
			break;
		case 14:
			// The live choice is both sent and saved, so the next connect() starts the client in
			// this mode.
			mPlayer.sendLiveCtrl(which, 1);
			userConfig.setLiveStreaming(which);
			userConfig.saveMember2File();
			break;
		case 15:
			mPlayer.sendColorCtrl(which);
			break;
		case 17:
			// Choice 1 opens the address dialog and returns at once, so the row changes only when
			// that dialog is confirmed.
			if (which == 1) {
				showConnectDialog();
				return;
			}
			userConfig.setConnectMode(which);
			userConfig.saveMember2File();
			break;
		}
		// The row shows the choice at once, without waiting for the camera to reply.
		settingAdapter.changeState(pos, settingAdapter.getMainText(pos), settingAdapter.getSubText(pos, which));
	}

	private void chooseSetting(final int pos) {
		if (settingSelect[pos] != null) {
			new AlertDialog.Builder(this).setTitle(settingAdapter.getMainText(pos))
					.setItems(settingSelect[pos], new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendSetting(pos, which);
						}
					}).show();
		} else if (pos == 5) {
			new AlertDialog.Builder(this).setTitle(settingAdapter.getMainText(pos))
					.setMessage("Erase every file on the camera's SD card?")
					.setPositiveButton("Format", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mPlayer.sendFormat();
						}
					}).setNegativeButton("Cancel", null).show();
		} else if (pos == 7) {
			// A reset sends the defaults of a new DataBin for the camera rows only; rows 14 and
			// 17, which come from the connection setting, are kept.
			settingAdapter.reset();
			DataBin defaults = new DataBin();
			for (int row : new int[] { 1, 2, 3, 6, 10, 11, 13, 15 })
				sendSetting(row, settingIndex(row, defaults));
			showSettings(defaults);
		} else if (pos == 12) {
			showPasswordDialog();
		} else if (pos == 16) {
			showEthernetDialog();
		}
	}

	private void showConnectDialog() {
		View view = getLayoutInflater().inflate(R.layout.connect_select, null);
		final EditText ip = (EditText) view.findViewById(R.id.edit_connectip);
		final EditText port = (EditText) view.findViewById(R.id.edit_connectport);
		ip.setText(userConfig.getConnectIP());
		port.setText(String.valueOf(userConfig.getConnectPort()));
		new AlertDialog.Builder(this).setTitle(settingAdapter.ConnectToSelect[1]).setView(view)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The address and port are stored as typed, through setMember, and saved
						// together with mode 1.
						userConfig.setConnectMode(1);
						userConfig.setMember(1, ip.getText().toString());
						userConfig.setMember(2, port.getText().toString());
						userConfig.saveMember2File();
						settingAdapter.changeState(17, settingAdapter.getMainText(17), settingAdapter.getSubText(17, 1));
					}
				}).setNegativeButton("Cancel", null).show();
	}

	private void showPasswordDialog() {
		final WifiClientThread wifi = mPlayer.wifiCliThe;
		// Without a client there is no password to show and nothing to send it through.
		if (wifi == null)
			return;
		View view = getLayoutInflater().inflate(R.layout.ssid_listview, null);
		final EditText ssidText = (EditText) view.findViewById(R.id.tv_ssid);
		final EditText pwdText = (EditText) view.findViewById(R.id.et_password);
		ssidText.setText(ssid);
		pwdText.setText(wifi.getWifiPwdValue);
		new AlertDialog.Builder(this).setTitle(settingAdapter.getMainText(12)).setView(view)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						wifi.sendWifiConfigSsid = ssidText.getText().toString();
						wifi.sendWifiConfigPwd = pwdText.getText().toString();
						// Both fields are filled before sendWifiConfig is raised.
						wifi.sendWifiConfig = 1;
					}
				}).setNegativeButton("Cancel", null).show();
	}

	private void showEthernetDialog() {
		// Without a client, a new DataBin supplies the fields, and the values entered are kept
		// only on that object.
		final DataBin databin = mPlayer.wifiCliThe != null ? mPlayer.wifiCliThe.databin : new DataBin();
		View view = getLayoutInflater().inflate(R.layout.ethernet_settings, null);
		final RadioButton manual = (RadioButton) view.findViewById(R.id.rad_manual);
		((RadioButton) view.findViewById(databin.getEthernetMode() == 1 ? R.id.rad_manual : R.id.rad_dhcp)).setChecked(true);
		final EditText ip = (EditText) view.findViewById(R.id.edit_ip);
		final EditText mask = (EditText) view.findViewById(R.id.edit_mask);
		final EditText gateway = (EditText) view.findViewById(R.id.edit_gateway);
		final EditText dns = (EditText) view.findViewById(R.id.edit_dns);
		ip.setText(databin.getEthernetIP());
		mask.setText(databin.getEthernetMask());
		gateway.setText(databin.getEthernetGateWay());
		dns.setText(databin.getEthernetDNS());
		ethDialog = new AlertDialog.Builder(this).setTitle(settingAdapter.getMainText(16)).setView(view)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mPlayer.sendEthernetSettings(manual.isChecked() ? 1 : 0, ip.getText().toString(),
								mask.getText().toString(), gateway.getText().toString(), dns.getText().toString());
						// Kept as sent, so the dialog opens on it again.
						databin.setEthernetMode(manual.isChecked() ? 1 : 0);
						databin.setEthernetIP(ip.getText().toString());
						databin.setEthernetMask(mask.getText().toString());
						databin.setEthernetGateWay(gateway.getText().toString());
						databin.setEthernetDNS(dns.getText().toString());
					}
				}).setNegativeButton("Cancel", null).show();
		// The state request goes out after the dialog is shown, so updateSettings can retitle the
		// dialog when eth_connect arrives.
		mPlayer.sendEthState();
	}

	/**
	 * Puts the camera's Wi-Fi request to the user, and shows the Ethernet state it reports.
	 */
	private void updateSettings(WifiClientThread wifi) {
		if (getWifiQuest == 1) {
			// Moving to 2 stops later ticks from opening a second dialog while this one is up.
			getWifiQuest = 2;
			DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					wifiQuest = which == DialogInterface.BUTTON_POSITIVE ? 1 : 0;
					isWifiQuestOk = true;
					getWifiQuest = 0;
				}
			};
			// The dialog can't be cancelled, so the user must answer, and getWifiQuest then
			// returns to 0.
			new AlertDialog.Builder(this).setTitle("Wi-Fi request").setMessage("The camera sent a Wi-Fi request. Accept it?")
					.setPositiveButton("Yes", answer).setNegativeButton("No", answer).setCancelable(false).show();
		}
		// -1 means no Ethernet state has arrived; the title changes only while the dialog is
		// showing.
		if (ethDialog != null && ethDialog.isShowing() && wifi.eth_connect != -1)
			ethDialog.setTitle(wifi.eth_connect == 1 ? "Ethernet: " + wifi.eth_ip : "Ethernet: not connected");
	}

	//-------------------------------Live-view interaction, GPS-------------------------
	private static final int[] INTERACTIVE_MODES = { 0, 7, 6, 3 };	// 2D, inertia, continue, motion
	private SensorManager sensorManager;
	private LocationManager locationManager;
	private MDVRLibrary liveVRLibrary = null;
	private Viewport sentViewport = null;
	private float touchDownX, touchDownY;

	/**
	 * A drag on the live view turns the camera's picture, the compass sends the phone's
	 * orientation, the interactive modes show the live picture through the VR library.
	 */
	private void initLiveControls() {
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mPlayer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					// The down point is kept. Every later event, whether a move or the lift, sends
					// it with the current point, so each send carries the whole drag from where it
					// began.
					touchDownX = event.getX();
					touchDownY = event.getY();
				} else {
					mPlayer.sendTouchXY(touchDownX, touchDownY, event.getX(), event.getY());
				}
				// Returning true keeps the gesture's later events coming to this listener.
				return true;
			}
		});
		((CompoundButton) findViewById(R.id.btn_compass)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean on) {
				if (on)
					sensorManager.registerListener(compassListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
				else
					sensorManager.unregisterListener(compassListener);
			}
		});
		int[] buttons = { R.id.btn_interactive1, R.id.btn_interactive2, R.id.btn_interactive3, R.id.btn_interactive4 };
		for (int i = 0; i < buttons.length; i++) {
			// Copied into a final local so each button's listener keeps its own mode.
			final int mode = INTERACTIVE_MODES[i];
			findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setInteractive(mode);
				}
			});
		}
		startGPS();
	}

	private SensorEventListener compassListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// The orientation sensor's values are passed to Player as they arrive.
			mPlayer.sendGsensorValue(event.values);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * Interactive modes need the decoder to hand its frames over instead of drawing them, so a
	 * change to or from 2D rebuilds it. One library serves both codecs.
	 */
	private void setInteractive(int mode) {
		// Only a change between 2D and a VR mode sets reInitDecoder: 0 to 7 does, 7 to 6 does not.
		if ((interactiveTemp == 0) != (mode == 0))
			reInitDecoder = true;
		interactiveTemp = mode;
		// Cleared so that the next sendViewport sends even if the view has not moved.
		sentViewport = null;
		GLSurfaceView glView = (GLSurfaceView) findViewById(R.id.gl_view);
		glView.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
		// Choosing 2D hides the GL view and leaves the library as it is.
		if (mode == 0)
			return;
		// The library is built only once; later changes just switch its mode.
		if (liveVRLibrary != null) {
			liveVRLibrary.switchInteractiveMode(this, mode);
			return;
		}
		liveVRLibrary = MDVRLibrary.with(this)
				.displayMode(MDVRLibrary.DISPLAY_MODE_NORMAL)
				.projectionMode(MDVRLibrary.PROJECTION_MODE_SPHERE)
				.interactiveMode(mode)
				.asBitmap(new MDVRLibrary.IBitmapProvider() {
					@Override
					public void onProvideBitmap(MD360BitmapTexture.Callback callback) {
						// Each bitmap request is answered with liveFrame(), which can be null
						// before the first frame.
						callback.texture(liveFrame());
					}
				})
				.pinchEnabled(true)
				.build(R.id.gl_view);
		mPlayer.setMDVRLibrary(liveVRLibrary);
		mPlayer.setMDVRLibrary2(liveVRLibrary);
		mPlayer.setGLSurfaceView(glView);
		mPlayer.setGLSurfaceView2(glView);
	}

	/** The latest live frame: the MJPEG picture, or the luma of the H.264 decoder's output. */
	private Bitmap liveFrame() {
		if (Player.liveStreaming == 0)
			return mPlayer.decoderThe == null ? null : mPlayer.decoderThe.drawBmp;
		byte[] y = mPlayer.yBytes;
		int w = mPlayer.yuvWidth;
		if (y == null || w <= 0)
			return null;
		int[] pixels = new int[y.length];
		for (int i = 0; i < y.length; i++)
			pixels[i] = 0xff000000 | (y[i] & 0xff) * 0x010101;
		// The height is the byte count over the width: 1,843,200 bytes at width 1920 give 960
		// rows.
		return Bitmap.createBitmap(pixels, w, y.length / w, Bitmap.Config.ARGB_8888);
	}

	/** Sends where the interactive view looks whenever it has moved. */
	private void sendViewport() {
		if (interactiveTemp == 0 || liveVRLibrary == null)
			return;
		InteractiveModeManager.Params p = liveVRLibrary.getInteractiveModeManager().getParams();
		Viewport vp = new Viewport(p.yaw + p.motionYaw, p.pitch + p.motionPitch, 0, liveVRLibrary.getPinchScale());
		// Viewport.equals decides whether the view has moved; rotate is always 0 and wide is the
		// pinch scale.
		if (sentViewport == null || !vp.equals(sentViewport)) {
			sentViewport = vp;
			mPlayer.sendGsensorNew(vp.getPan(), vp.getTilt(), vp.getRotate(), vp.getWide(), System.currentTimeMillis());
		}
	}

	private LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Each fix is kept in NowLocation and sent to the camera.
			NowLocation = location;
			mPlayer.sendGPS(location);
		}

		@Override
		public void onProviderEnabled(String provider) {
			getGPSService = true;
		}

		@Override
		public void onProviderDisabled(String provider) {
			getGPSService = false;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private void startGPS() {
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		try {
			// Asks for at most one update per second, whatever the distance moved.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener);
			getGPSService = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			NowLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
			// requestLocationUpdates throws SecurityException when the location permission is
			// missing; the answer to the request comes to onRequestPermissionsResult.
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result is checked; if it is granted, startGPS runs again and registers
		// the listener.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			startGPS();
	}

	private void stopLiveControls() {
		sensorManager.unregisterListener(compassListener);
		locationManager.removeUpdates(gpsListener);
		if (liveVRLibrary != null)
			liveVRLibrary.onDestroy();
		// These statics outlive the activity, so they are reset and the next activity starts in
		// 2D.
		interactiveTemp = 0;
		getGPSService = false;
	}

	//-------------------------------Camera controls------------------------------------
	// The choice lists, in the order of the values the camera takes (see the send* methods).
	private static final String[] EV_NAMES = { "-2.0", "-1.6", "-1.3", "-1.0", "-0.6", "-0.3", "0", "+0.3", "+0.6",
			"+1.0", "+1.3", "+1.6", "+2.0" };	// sendAdjust(0, -6..6)
	private static final String[] ISO_NAMES = { "Auto", "100", "200", "400", "800", "1600", "3200", "6400" };
	private static final String[] SHUTTER_NAMES = { "Auto", "1", "1/2", "1/4", "1/8", "1/15", "1/30", "1/60", "1/120",
			"1/250", "1/500", "1/1000", "1/2000", "1/4000", "1/8000" };
	private static final String[] WB_NAMES = { "Auto", "Bulb", "Fluorescent", "Sun", "Cloudy" };
	private static final String[] CAM_NAMES = { "1", "2", "3" };
	private static final String[] STITCH_NAMES = { "Off", "One time", "Loop" };
	private static final String[] DEMO_NAMES = { "Off", "1", "2", "3" };	// demo off, or on at speed 1..3
	private static final String[] SAVE_NAMES = { "0", "1" };
	private static final String[] OFF_ON = { "Off", "On" };
	private static final String[] MODE_NAMES = { "Map", "360", "Front", "2-split", "4-split" };
	private static final List<Integer> MODE_IDS = Arrays.asList(R.id.btn_m_map, R.id.btn_m_global, R.id.btn_m_front,
			R.id.btn_m_2split, R.id.btn_m_4split);
	private static final List<Integer> RES_IDS = Arrays.asList(R.id.btn_res1, R.id.btn_res2, R.id.btn_res3);
	/**
	 * Indexed like PhotoModeSelect.
	 */
	private static final int[] PHOTO_COUNTS = { 0, 3, 5, 10, 2, 10 };	// shots or seconds of each PhotoModeSelect
	private static final int MF_OFFSET = 50;	// manual focus -50..50 on seek bars of 0..100
	private View cameraControls;		// the window, where each control is found by its tag
	private ToggleView toggleView;
	private Button btn_photo;
	private TextView txt_rectime;
	private SeekBar skb_mf, skb_mf2, skb_sharpness;
	/**
	 * Set from the settings block and from the Media port dialog.
	 */
	private int mediaPort = 8555;
	/**
	 * 0 or 1, flipped by its control.
	 */
	private int drivingRecord = 0;
	/**
	 * Wall-clock time when the current recording started, worked back from the camera's record
	 * time.
	 */
	private long recStart = 0;

	/**
	 * Each control's tag is its name; a control with a choice shows "name: choice".
	 */
	private void initCameraControls() {
		cameraControls = getWindow().getDecorView();
		toggleView = (ToggleView) findViewById(R.id.toggleView1);
		toggleView.setOnToggleStateLinstener(new ToggleView.OnToggleStateChangeListener() {
			@Override
			public void onToggleState(boolean state) {
				if (mRecordEn == 0)		// the switch stays on video while the camera records
					camera_switch = state ? 1 : 0;
				showRecordState();
			}
		});
		btn_photo = (Button) findViewById(R.id.btn_photo);
		btn_photo.setOnClickListener(cameraClick);
		findViewById(R.id.btn_shortcut).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View controls = findViewById(R.id.shortcut_select);
				controls.setVisibility(controls.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		txt_rectime = (TextView) findViewById(R.id.txt_rectime);
		skb_mf = (SeekBar) findViewById(R.id.skb_mf);
		skb_mf2 = (SeekBar) findViewById(R.id.skb_mf2);
		skb_sharpness = (SeekBar) findViewById(R.id.skb_sharpness);
		for (SeekBar bar : new SeekBar[] { skb_mf, skb_mf2, skb_sharpness })
			bar.setOnSeekBarChangeListener(seekChange);
		// The tag also serves as the dialog title and as the key for choices and sendChoice.
		for (String name : new String[] { "EV", "ISO", "Shutter", "WB", "Camera", "Live stitch", "Demo", "Save to",
				"Media port", "Driving record" })
			cameraControls.findViewWithTag(name).setOnClickListener(cameraClick);
		for (int id : MODE_IDS)
			findViewById(id).setOnClickListener(cameraClick);
		for (int id : RES_IDS)
			findViewById(id).setOnClickListener(cameraClick);
		// Defaults are shown until the camera's block arrives.
		showCameraSettings(new DataBin());
	}

	private View.OnClickListener cameraClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == btn_photo) {
				// In photo mode the button takes a snapshot. In video mode it stops a running
				// recording (sends 0) or starts one (sends 1) with the current time-lapse mode.
				if (camera_switch == 0) {
					mPlayer.sendSnapshot();
				} else {
					socketCmdSt.isSendRecM = true;		// a new record request, not a repeat
					mPlayer.sendRecord(mRecordEn == 1 ? 0 : 1, timeLapse_mode);
				}
			} else if (MODE_IDS.contains(v.getId())) {
				// The mode buttons give 0..4 and the resolution buttons give 1..3; either kind
				// sends both current values.
				modeTemp = MODE_IDS.indexOf(v.getId());
				mPlayer.sendModeSel(modeTemp, resTemp);
				showMode();
			} else if (RES_IDS.contains(v.getId())) {
				resTemp = ResolutionMode = RES_IDS.indexOf(v.getId()) + 1;
				mPlayer.sendModeSel(modeTemp, resTemp);
				showMode();
			} else if ("Driving record".equals(v.getTag())) {
				// Flips between 0 and 1 without a dialog.
				drivingRecord = 1 - drivingRecord;
				mPlayer.sendDrivingRecord(drivingRecord);
				showChoice("Driving record", drivingRecord);
			} else if ("Media port".equals(v.getTag())) {
				askMediaPort();
			} else {
				final String name = (String) v.getTag();
				new AlertDialog.Builder(MainActivity.this).setTitle(name)
						.setItems(choices(name), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The control shows the choice right after sending, without
								// waiting for a reply.
								sendChoice(name, which);
								showChoice(name, which);
							}
						}).show();
			}
		}
	};

	private String[] choices(String name) {
		switch (name) {
		case "EV":
			return EV_NAMES;
		case "ISO":
			return ISO_NAMES;
		case "Shutter":
			return SHUTTER_NAMES;
		case "WB":
			return WB_NAMES;
		case "Camera":
			return CAM_NAMES;
		case "Live stitch":
			return STITCH_NAMES;
		case "Demo":
			return DEMO_NAMES;
		case "Save to":
			return SAVE_NAMES;
		case "Driving record":
			return OFF_ON;
		}
		// Any other tag, such as Media port, gets an empty list, so showChoice prints its number.
		return new String[0];
	}

	private void sendChoice(String name, int which) {
		switch (name) {
		case "EV":
			// Choice index 0..12 becomes -6..6, so "0" at index 6 sends 0.
			mPlayer.sendAdjust(0, which - 6);
			break;
		case "ISO":
			mPlayer.sendISOSel(which);
			break;
		case "Shutter":
			mPlayer.sendFSel(which);
			break;
		case "WB":
			mPlayer.sendWBSel(which);
			break;
		case "Camera":
			mPlayer.sendCamSel(which);
			break;
		case "Live stitch":
			// Off sends 0; Loop turns automatic adjustment on; One time keeps it off and asks for
			// a single adjustment.
			mPlayer.sendAutoGlobalPhiAdj(which == 2 ? 1 : 0);
			if (which == 1)
				mPlayer.sendAGPAOneTime(1);
			break;
		case "Demo":
			// Choice 0 turns demo off; 1..3 turn it on at that speed.
			mPlayer.sendDemoSpeed(which == 0 ? 0 : 1, which);
			break;
		case "Save to":
			mPlayer.sendSaveToSel(which);
			break;
		}
	}

	/**
	 * Shows a control's choice; a value with no name in its list (as the camera may send) is shown as is.
	 */
	private void showChoice(String name, int which) {
		String[] names = choices(name);
		// Example: Media port 8555 has no name in its empty list, so the control shows "Media
		// port: 8555".
		String choice = which >= 0 && which < names.length ? names[which] : String.valueOf(which);
		((TextView) cameraControls.findViewWithTag(name)).setText(name + ": " + choice);
	}

	private void showMode() {
		((TextView) findViewById(R.id.txt_mode_now_res)).setText((modeTemp >= 0 && modeTemp < MODE_NAMES.length
				? MODE_NAMES[modeTemp] : "Mode " + modeTemp) + ", resolution " + resTemp);
	}

	private void askMediaPort() {
		final EditText port = new EditText(this);
		port.setInputType(InputType.TYPE_CLASS_NUMBER);
		port.setText(String.valueOf(mediaPort));
		new AlertDialog.Builder(this).setTitle("Media port").setView(port)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Text that is not an int throws before mediaPort is assigned, so
							// nothing is sent and the old port stays.
							mediaPort = Integer.parseInt(port.getText().toString());
						} catch (NumberFormatException e) {
							return;
						}
						mPlayer.sendMediaPort(mediaPort);
						showChoice("Media port", mediaPort);
					}
				}).setNegativeButton("Cancel", null).show();
	}

	private SeekBar.OnSeekBarChangeListener seekChange = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			// The labels follow every move, but a command goes out only when the drag ends, once
			// per drag.
			showSeekBars();
		}

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			if (bar == skb_sharpness)
				mPlayer.sendSharpness(bar.getProgress());
			else
				mPlayer.sendAdjust(bar == skb_mf ? 1 : 2, bar.getProgress() - MF_OFFSET);
		}
	};

	private void showSeekBars() {
		((TextView) findViewById(R.id.txt_mf)).setText("Focus 1: " + (skb_mf.getProgress() - MF_OFFSET));
		((TextView) findViewById(R.id.txt_mf2)).setText("Focus 2: " + (skb_mf2.getProgress() - MF_OFFSET));
		((TextView) findViewById(R.id.txt_sharpvalue)).setText("Sharpness: " + skb_sharpness.getProgress());
	}

	/**
	 * Shows the camera's settings block, then asks the camera for its record state (RECS).
	 */
	private void showCameraSettings(DataBin databin) {
		// EV -6..6 becomes index 0..12, so -2 shows index 4, "-0.6".
		showChoice("EV", databin.getEVValue() + 6);
		// A negative ISO shows Auto; otherwise the index is value / 20 + 1, so 0 gives "100" and
		// 40 gives "400".
		showChoice("ISO", databin.getISOValue() < 0 ? 0 : databin.getISOValue() / 20 + 1);
		// A negative exposure shows Auto; otherwise the index is (280 - value) / 20, so 260 gives
		// "1" and 140 gives "1/60".
		showChoice("Shutter", databin.getExposureValue() < 0 ? 0 : (280 - databin.getExposureValue()) / 20);
		showChoice("WB", databin.getWBMode());
		skb_mf.setProgress(databin.getMFValue() + MF_OFFSET);
		skb_mf2.setProgress(databin.getMF2Value() + MF_OFFSET);
		skb_sharpness.setProgress(databin.getSharpness());
		showSeekBars();
		modeTemp = databin.getPlayMode();
		resTemp = ResolutionMode = databin.getResoultMode();
		showMode();
		showChoice("Camera", databin.getCamPositionMode());
		// Mode 1 shows Loop and any other value shows Off; One time is never shown from the block.
		showChoice("Live stitch", databin.getAutoGlobalPhiAdjMode() == 1 ? 2 : 0);
		showChoice("Demo", databin.getDemoMode());
		showChoice("Save to", databin.getSaveToSel());
		// The assignments inside the calls keep the fields equal to what is shown.
		showChoice("Media port", mediaPort = databin.getMediaPort());
		showChoice("Driving record", drivingRecord = databin.getDrivingRecord());
		timeLapse_mode = databin.getTimeLapseMode();
		showRecordState();
		mPlayer.sendRecState();
	}

	/**
	 * Keeps the switch, the record button and the record time in step with the camera's replies.
	 */
	private void updateCameraControls(WifiClientThread wifi) {
		if (wifi.getRecStateOK == 1) {
			wifi.getRecStateOK = 0;
			// Only recState 1 counts as recording.
			mRecordEn = wifi.recState == 1 ? 1 : 0;
			if (mRecordEn == 1) {
				camera_switch = 1;
				temp = 1;
				// temp marks count as fresh from the camera for the timer below.
				count = wifi.recTime;
			}
			checkCameraUI = true;
		}
		if (wifi.getFeedBackEn == 1) {
			wifi.getFeedBackEn = 0;
			// The action bytes are compared as text.
			if ("SNAP".equals(new String(wifi.getFeedBackAction)))
				Toast.makeText(this, "Photos taken: " + wifi.getFeedBackValue, Toast.LENGTH_SHORT).show();
		}
		if (checkCameraUI) {
			checkCameraUI = false;
			showRecordState();
		}
		if (mRecordEn == 1) {
			long now = System.currentTimeMillis();
			if (temp == 1) {
				temp = 0;
				// The start time is set back by the camera's record time so the display continues
				// from it: a recTime of 75 shows 01:15 and counts on.
				recStart = now - count * 1000L;
			}
			// Worked out again on each tick from the wall clock rather than added to.
			count = (int) ((now - recStart) / 1000);
			txt_rectime.setText(String.format("%02d:%02d", count / 60, count % 60));
		}
	}

	private void showRecordState() {
		toggleView.setToggleState(camera_switch == 1);
		toggleView.setToggleBackground(camera_switch == 1 ? 1 : 0);
		toggleView.invalidate();
		// The button reads Photo in photo mode; in video mode it reads Stop or Record, depending
		// on the record state.
		btn_photo.setText(camera_switch == 0 ? "Photo" : mRecordEn == 1 ? "Stop" : "Record");
		// INVISIBLE keeps the record time's place in the layout.
		txt_rectime.setVisibility(mRecordEn == 1 ? View.VISIBLE : View.INVISIBLE);
	}
}
