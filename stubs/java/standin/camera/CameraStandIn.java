// Stand-in for the camera (a device that can't be had here): a TCP server on 127.0.0.1 that
// answers the app's requests as WifiClientThread and SocketCommandDecoder send them. Probe ports
// 8556 and 8557 accept and close (8557 can be left shut, so the app speaks the older generation);
// the command port 8555 takes old 4-letter commands, 16-byte command headers (0x20160311) and
// 32-byte status headers (0x20170316 older, 0x20170329 newer). Its replies come from what it
// holds: the files in its folder (sample ones made when it is empty), a settings record in the
// 160-byte layout of DataBin, its record state and its clock. Once a connection is in use it sends
// its status every second (SWAP older, DTST newer), as the app drops a link silent for 10 s.
//
// Many request keywords are empty in the app, so the stand-in tells requests apart by what it can
// see: header version, declared length, the shape of the data, the order the app sends them in
// and its own state. These it cannot tell apart; it records them as seen (header and data):
//  - "header/0": a bare command header after the ID check that does not end a list of names is
//    H.264 on, live stop or Ethernet state. It starts H.264 (MJPEG, if on, goes on too) and is
//    answered with ETHS.
//  - "header/4": one int: sleep time, capture count, FPS, media port, driving record, Wi-Fi
//    channel, light frequency, fan, colour, live stitch or stitch once. Not applied to settings.
//  - "header/24": the G-sensor viewport (4 floats + long) or the GPS position (3 doubles).
//  - "header/15": the Wi-Fi SSID and password back to back under a declared length of 15. The
//    data is what arrived (cut where the next header starts); where one ends is not known.
//  - status headers of length 0 (record off, thumbnail list, thumbnails, data swap): told apart
//    by their targetId, which echoes the sourceId of the stand-in's last reply on that channel
//    (one id range per channel). Without one, a newer header is a data swap if it is the
//    connection's first status header, else thumbnails; an older one is a thumbnail list.
//  - names (header: int length + name) are collected; a bare header after them is a delete, a
//    status header a thumbnails request. (In the form the app uses when no probe port answers,
//    which this stand-in never leaves it to, a thumbnails request ends in a bare header too.)
package standin.camera;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CameraStandIn {
	public static final int COMMAND_PORT = 8555, PROBE_PORT = 8556, PROBE_PORT2 = 8557;
	static final int V_CMD = 0x20160311, V_ST = 0x20170316, V_ST2 = 0x20170329, V_MJPG = 0x20150814, V_H264 = 0x20160418;
	static final int CH_REC = 1, CH_THM = 2, CH_IMG = 3, CH_DATA = 4;
	static final long CARD_SIZE = 32000000000L;
	static final int FPS = 10, CHUNK = 65536;
	/** Photo modes as the settings list names them: none, burst 3/5/10, selfie 2 s/10 s. */
	static final int[] SHOTS = {1, 3, 5, 10, 1, 1}, DELAY = {0, 0, 0, 0, 2, 10};
	// Offsets in the settings block (the order of DataBin.getBytes) of what requests set.
	static final int PLAY_MODE = 12, RESOLUTION = 16, MF = 24, MF2 = 28, CAPTURE_MODE = 44, ETH_MODE = 72, ETH_IP = 76;
	static final String SETTING_WORDS = "AJEV ISOM SHUT WBMD DEMO CAMS SAVE CPMD TLMD SHAR";
	static final int[] SETTING_AT = {20, 32, 36, 40, 4, 8, 64, CAPTURE_MODE, 60, 128};

	/** One request as received. */
	public static final class Request {
		/** The 4-letter word, or what the stand-in took it for (see the top of this file). */
		public final String kind;
		/** The header as received: the 4-letter word, or the 16- or 32-byte header. */
		public final byte[] header;
		/** The bytes that followed it (plus any the stand-in could not place, appended later). */
		public volatile byte[] data;
		/** File names it carried (LOAD, delete, thumbnails). */
		public final List<String> names;

		Request(String kind, byte[] header, byte[] data, List<String> names) {
			this.kind = kind;
			this.header = header;
			this.data = data;
			this.names = names;
		}

		/** The big-endian int at this offset of the data. */
		public int intAt(int offset) {
			return ByteBuffer.wrap(data).getInt(offset);
		}

		public String text() {
			return new String(data, StandardCharsets.ISO_8859_1);
		}

		@Override
		public String toString() {
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < data.length && i < 32; i++)
				hex.append(String.format("%02x", data[i]));
			return kind + " " + hex + (data.length > 32 ? "..(" + data.length + ")" : "") + (names.isEmpty() ? "" : " " + names);
		}
	}

	final File folder;
	final boolean newer;
	/** The ID check answer: 0 accepted, 3 ask the Wi-Fi question first (WFQT); others hold the app. */
	public volatile int idCheck = 0;
	public volatile int sdState = 1, battery = 87;
	public volatile String wifiPassword = "12345678";
	/** Live H.264 frames put in one write (more than 1: a camera that sends in bursts), and the frames made so far. */
	public volatile int framesPerWrite = 1, h264Frames;

	private final List<Request> received = new ArrayList<Request>();
	private final List<Closeable> servers = new ArrayList<Closeable>();
	private final List<Session> sessions = new ArrayList<Session>();
	private final byte[] settings = new byte[160];
	private final int[] replySeq = new int[5];
	private volatile boolean running;
	private boolean recording;
	private long recStart, clockOffset;
	private int recTimeLapse, cameraMode;

	/** Opens 8555, 8556 and 8557. */
	public CameraStandIn(File folder) {
		this(folder, true);
	}

	/** newer = false leaves 8557 shut, so the app speaks the older generation (8556). */
	public CameraStandIn(File folder, boolean newer) {
		this.folder = folder;
		this.newer = newer;
		// version, demo, camera position, play mode, resolution, EV, MF, MF2, ISO, shutter, WB, capture
		// mode, capture count, capture spacing, self timer, time-lapse, save to, sleep, Ethernet mode; IP,
		// mask, gateway, DNS; media port, driving record, firmware; Wi-Fi channel, light frequency, fan,
		// sharpness, 30 fps, camera mode, colour, live stitch; 12 bytes left zero
		ByteBuffer b = ByteBuffer.wrap(settings);
		for (int v : new int[] {161108, 1, 0, 1, 4, -2, -9, -9, -1, -1, 0, 0, 0, 160, 0, 0, 1, 120, 0})
			b.putInt(v);
		b.put(new byte[] {10, 0, 0, 2, (byte) 255, (byte) 255, (byte) 255, 0, 10, 0, 0, 1, 10, 0, 0, 1});
		b.putInt(8555).putInt(0).put(Arrays.copyOf("1.0.0".getBytes(), 16));
		for (int v : new int[] {6, 60, 2, 8, 0, 0, 2, 0})
			b.putInt(v);
	}

	public synchronized void start() throws IOException {
		folder.mkdirs();
		if (mediaFiles().isEmpty()) {
			takePhoto();
			takePhoto();
			saveVideo(3000);
		}
		running = true;
		try {
			listen(COMMAND_PORT);
			listen(PROBE_PORT);
			if (newer)
				listen(PROBE_PORT2);
		} catch (IOException e) {
			stop();
			throw e;
		}
	}

	/** Closes every port and connection at once. */
	public void stop() {
		running = false;
		synchronized (sessions) {
			for (Closeable s : servers)
				close(s);
			servers.clear();
		}
		for (Session s : sessions())
			s.end();
	}

	/** A copy of the requests received so far, oldest first. */
	public List<Request> received() {
		synchronized (received) {
			return new ArrayList<Request>(received);
		}
	}

	public void clear() {
		synchronized (received) {
			received.clear();
		}
	}

	/** Waits up to timeoutMillis for a request of this kind; the latest one, or null. */
	public Request await(String kind, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (received) {
			while (true) {
				for (int i = received.size() - 1; i >= 0; i--)
					if (received.get(i).kind.equals(kind))
						return received.get(i);
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return null;
				received.wait(left);
			}
		}
	}

	/** A copy of the settings record (the block a DATA reply carries). */
	public synchronized byte[] settingsBlock() {
		return settings.clone();
	}

	public synchronized boolean isRecording() {
		return recording;
	}

	/** The camera's own record button: starts or stops recording and tells the connected app. */
	public void pressRecord() throws IOException {
		synchronized (this) {
			setRecording(!recording, recTimeLapse);
		}
		for (Session s : sessions())
			s.sendRecordState(0);
	}

	private List<Session> sessions() {
		synchronized (sessions) {
			return new ArrayList<Session>(sessions);
		}
	}

	// ---------------------------------------------------------------- ports

	private void listen(final int port) throws IOException {
		final ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		synchronized (sessions) {
			servers.add(server);
		}
		daemon("camera-" + port, () -> {
			while (running) {
				try {
					Socket s = server.accept();
					if (port != COMMAND_PORT) {
						close(s);
						continue;
					}
					Session session = new Session(s);
					synchronized (sessions) {
						sessions.add(session);
					}
					daemon("camera-session", session);
					daemon("camera-stream", session::stream);
				} catch (IOException e) {
					if (server.isClosed())
						return;
				}
			}
		});
	}

	static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	static void close(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	void record(Request r) {
		synchronized (received) {
			received.add(r);
			received.notifyAll();
		}
	}

	// ---------------------------------------------------------------- camera state

	/** Its photos (P….jpg) and videos (V….mp4), newest first. */
	synchronized List<File> mediaFiles() {
		List<File> list = new ArrayList<File>();
		File[] all = folder.listFiles();
		for (File f : all == null ? new File[0] : all)
			if (f.getName().matches("P[^-]*\\.jpg|V[^-]*\\.mp4"))
				list.add(f);
		list.sort((a, b) -> b.getName().substring(1).compareTo(a.getName().substring(1)));
		return list;
	}

	static String nameOf(File f) {
		return f.getName().substring(0, f.getName().length() - 4);
	}

	synchronized File fileOf(String name) {
		for (File f : mediaFiles())
			if (nameOf(f).equals(name))
				return f;
		return null;
	}

	static int seqOf(File f) {
		String n = nameOf(f);
		try {
			return Integer.parseInt(n.substring(n.indexOf('_') + 1));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** The next name: kind, date, '_' and a 4-digit number (ReadTHMThread sorts by the number). */
	private synchronized File newFile(char kind) {
		int seq = 0;
		for (File f : mediaFiles())
			seq = Math.max(seq, seqOf(f));
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date(now()));
		return new File(folder, kind + day + "_" + String.format("%04d", seq + 1) + (kind == 'P' ? ".jpg" : ".mp4"));
	}

	synchronized void takePhoto() throws IOException {
		File f = newFile('P');
		Files.write(f.toPath(), Media.scene(1024, 512, seqOf(f), false));
	}

	synchronized void saveVideo(long millis) throws IOException {
		Files.write(newFile('V').toPath(), Media.mp4((int) Math.max(5, Math.min(300, millis / 200)), now()));
	}

	/** Its clock: set from the phone's time in DAST. */
	synchronized long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	/** Starts or stops recording (lapse: the time-lapse as the app sent it, in seconds); a stop saves the video. */
	synchronized void setRecording(boolean on, int lapse) throws IOException {
		if (on && !recording)
			recStart = System.currentTimeMillis();
		if (!on && recording)
			saveVideo(System.currentTimeMillis() - recStart);
		recording = on;
		recTimeLapse = lapse;
		cameraMode = 1;
	}

	synchronized int recSeconds() {
		return recording ? (int) ((System.currentTimeMillis() - recStart) / 1000) : 0;
	}

	/** CAMO's data: camera mode (0 photo, 1 video), 0, recording, record seconds, time-lapse. */
	synchronized byte[] recordState() {
		return bytes(cameraMode, 0, recording ? 1 : 0, recSeconds(), recTimeLapse);
	}

	/** A sourceId for a reply: the channel in the top bits, so the app's next targetId tells it. */
	synchronized int nextId(int channel) {
		return channel << 28 | ++replySeq[channel];
	}

	synchronized void set(int offset, int value) {
		ByteBuffer.wrap(settings).putInt(offset, value);
	}

	synchronized void setIp(int offset, String dotted) {
		String[] p = dotted.split("\\.");
		for (int i = 0; i < 4; i++)
			settings[offset + i] = (byte) (p.length == 4 && p[i].matches("\\d{1,3}") ? Integer.parseInt(p[i]) : 0);
	}

	synchronized long freeBytes() {
		long free = CARD_SIZE;
		for (File f : mediaFiles())
			free -= f.length();
		return free;
	}

	// ---------------------------------------------------------------- reply bytes

	static byte[] bytes(Object... parts) {
		int n = 0;
		for (Object p : parts)
			n += p instanceof Integer ? 4 : p instanceof Long ? 8 : p instanceof String ? ((String) p).length() : ((byte[]) p).length;
		ByteBuffer b = ByteBuffer.allocate(n);
		for (Object p : parts) {
			if (p instanceof Integer)
				b.putInt((Integer) p);
			else if (p instanceof Long)
				b.putLong((Long) p);
			else if (p instanceof String)
				b.put(((String) p).getBytes(StandardCharsets.ISO_8859_1));
			else
				b.put((byte[]) p);
		}
		return b.array();
	}

	static int word(String w) {
		return ByteBuffer.wrap(w.getBytes(StandardCharsets.ISO_8859_1)).getInt();
	}

	static byte[] command(String keyword, byte[] data) {
		return bytes(V_CMD, keyword, data.length, V_CMD + word(keyword) + data.length, data);
	}

	static byte[] status(int version, String keyword, int src, int tgt, byte[] data) {
		return bytes(version, keyword, data.length, src, tgt, 0, 0, version + word(keyword) + data.length + src + tgt, data);
	}

	// ---------------------------------------------------------------- one connection

	final class Session implements Runnable {
		final Socket socket;
		final InputStream in;
		final OutputStream out;
		byte[] buf = new byte[1 << 16];
		int len;
		boolean idPhase = true, zonePending = true, questPending, statusSeen, started;
		volatile boolean newGen = newer, open = true, stopDownload, stopThumbnails;
		volatile boolean mjpeg, h264;
		List<String> names = new ArrayList<String>(), lastNames = new ArrayList<String>();
		List<Object[]> loads = new ArrayList<Object[]>();
		Request last;
		byte[] held = new byte[0];

		Session(Socket s) throws IOException {
			socket = s;
			in = s.getInputStream();
			out = s.getOutputStream();
		}

		void send(byte[] b) {
			synchronized (out) {
				try {
					out.write(b);
					out.flush();
				} catch (IOException e) {
					end();
				}
			}
		}

		/** SIMG and DOWN parts go out one by one, 15 ms apart. */
		void sendPaced(byte[] b) throws InterruptedException {
			send(b);
			Thread.sleep(15);
		}

		void end() {
			open = false;
			close(socket);
			synchronized (sessions) {
				sessions.remove(this);
			}
		}

		/** The live picture while it is on, and the status once a second (the app times out after 10 s). */
		void stream() {
			for (long n = 1; open && running; n++) {
				try {
					Thread.sleep(1000 / FPS);
					if (mjpeg) {
						byte[] jpeg = Media.scene(640, 320, n, isRecording());
						send(bytes(V_MJPG, jpeg.length, jpeg));
					}
					if (h264) {
						byte[] frame = Media.annexB(Media.h264(8, 4, (int) n));
						ByteBuffer head = ByteBuffer.allocate(1000);
						head.position(192);
						head.put(new byte[] {(byte) 0xFF, (byte) 0xC0, 0, 0x11, 8, 0, 64, 0, (byte) 128, 3});
						head.putInt(996, 1);		// key frame: each frame is an IDR picture
						held = bytes(held, V_H264, 1000 + frame.length, head.array(), frame);
						if (++h264Frames % framesPerWrite == 0) {
							send(held);
							held = new byte[0];
						}
					}
					if (started && n % FPS == 0)
						sendStatus(0);
				} catch (Exception e) {
					end();
				}
			}
		}

		void sendStatus(int target) {
			if (newGen)
				send(status(V_ST2, "DTST", nextId(CH_DATA), target, bytes(sdState, freeBytes(), CARD_SIZE, battery, now(), FPS)));
			else
				send(bytes("SWAP", 0x20151222, sdState, freeBytes(), CARD_SIZE, battery, now()));
		}

		void sendRecordState(int target) {
			if (newGen)
				send(status(V_ST2, "CAMO", nextId(CH_REC), target, recordState()));
			else
				send(status(V_ST, "FDBK", nextId(CH_REC), target, bytes(isRecording() ? "RECE" : "RECD")));
		}

		// ------------------------------------------------------------ reading

		/** One read; false if nothing came within idleMillis. */
		boolean fill(int idleMillis) throws IOException {
			if (len == buf.length)
				buf = Arrays.copyOf(buf, buf.length * 2);
			socket.setSoTimeout(idleMillis);
			try {
				int n = in.read(buf, len, buf.length - len);
				if (n < 0)
					throw new EOFException();
				len += n;
				return true;
			} catch (SocketTimeoutException e) {
				return false;
			}
		}

		void need(int n) throws IOException {
			while (len < n)
				if (!fill(200) && !(running && open))
					throw new EOFException();
		}

		byte[] take(int n) {
			byte[] b = Arrays.copyOf(buf, n);
			System.arraycopy(buf, n, buf, 0, len - n);
			len -= n;
			return b;
		}

		int intAt(int off) {
			return ByteBuffer.wrap(buf).getInt(off);
		}

		boolean versionAt(int off) {
			int v = intAt(off);
			return v == V_CMD || v == V_ST || v == V_ST2;
		}

		/** Up to max bytes of text, cut where the next header starts or where the bytes stop coming. */
		byte[] takeText(int max) throws IOException {
			int n = 0;
			boolean idle = false;
			while (n < max) {
				if (len < n + 4 && !idle) {
					idle = !fill(300);
					continue;
				}
				if (len <= n || (len >= n + 4 && versionAt(n)))
					break;
				n++;
			}
			return take(n);
		}

		public void run() {
			try {
				while (running && open) {
					need(4);
					int v = intAt(0);
					if (v == V_CMD) {
						need(16);
						int l = intAt(4);
						if (intAt(8) == V_CMD + l && l >= 0 && l < 1 << 20) {
							byte[] header = take(16);
							if (l != 15)
								need(l);
							onCommand(header, l == 15 ? takeText(15) : take(l));
							continue;
						}
					} else if (v == V_ST || v == V_ST2) {
						need(32);
						int l = intAt(4), src = intAt(8), tgt = intAt(12);
						if (intAt(24) == v + l + src + tgt + intAt(16) + intAt(20) && l >= 0 && l < 1 << 20) {
							byte[] header = take(32);
							int n = l == 8 ? 4 : l;		// a record-on request declares 8 bytes and sends 4
							need(n);
							onStatus(v == V_ST2, header, src, tgt, take(n));
							continue;
						}
					} else if (new String(buf, 0, 4, StandardCharsets.ISO_8859_1).matches("[A-Z]{4}")) {
						need(8);
						int total = new String(buf, 0, 4).equals("LOAD") ? intAt(4) : 20;
						if (total >= 16 && total < 4096) {
							need(total);
							byte[] b = take(total);
							onWord(new String(b, 0, 4), Arrays.copyOf(b, 4), Arrays.copyOfRange(b, 4, total));
							continue;
						}
					}
					byte[] stray = take(1);		// not the start of a request: it belongs to the one before
					if (last != null)
						last.data = bytes(last.data, stray);
				}
			} catch (IOException e) {
			} finally {
				end();
			}
		}

		void add(String kind, byte[] header, byte[] data, List<String> names) {
			idPhase = idPhase && kind.equals("id-check");
			started = true;
			last = new Request(kind, header, data, names);
			record(last);
		}

		// ------------------------------------------------------------ old 4-letter commands

		void onWord(String w, byte[] header, byte[] data) throws IOException {
			ByteBuffer d = ByteBuffer.wrap(data);
			List<String> name = new ArrayList<String>();
			if (w.equals("LOAD")) {
				int n = d.getInt(4);
				name.add(new String(data, 8, n, StandardCharsets.ISO_8859_1));
				loads.add(new Object[] {name.get(0), d.getInt(8 + n)});
			}
			add(w, header, data, name);
			int setting = SETTING_WORDS.indexOf(w);
			if (setting >= 0 && setting % 5 == 0) {
				set(SETTING_AT[setting / 5], d.getInt(0));
			} else if (w.equals("AJMF")) {
				set(new String(data, 0, 4).equals("MF22") ? MF2 : MF, d.getInt(4));
			} else if (w.equals("MODE")) {
				set(PLAY_MODE, d.getInt(0));
				set(RESOLUTION, d.getInt(4));
			} else if (w.equals("DAST")) {
				synchronized (CameraStandIn.this) {
					clockOffset = d.getLong(0) - System.currentTimeMillis();
				}
				send(bytes("DATA", 0x20151117, "DATA", 160, settingsBlock()));
				if (newGen || isRecording())
					sendRecordState(0);
				if (newGen)
					send(status(V_ST2, "THST", nextId(CH_THM), 0, new byte[0]));
			} else if (w.equals("MJPG")) {
				mjpeg = true;
				h264 = false;
			} else if (w.equals("GREC")) {
				send(bytes("RECS", 0x20151222, isRecording() ? 1 : 0, recSeconds()));
			} else if (w.equals("SNAP")) {
				snap();
			} else if (w.equals("FMAT")) {
				for (File f : mediaFiles())
					f.delete();
			} else if (w.equals("PSTP")) {
				stopThumbnails = true;
			} else if (w.equals("LDOK")) {
				download(loads);
				loads = new ArrayList<Object[]>();
			} else if (w.equals("LDSP")) {
				stopDownload = true;
			}
		}

		void snap() {
			final int mode = Math.max(0, Math.min(SHOTS.length - 1, ByteBuffer.wrap(settingsBlock()).getInt(CAPTURE_MODE)));
			daemon("camera-photo", () -> {
				try {
					Thread.sleep(DELAY[mode] * 1000L);
					for (int i = 0; i < SHOTS[mode]; i++)
						takePhoto();
					synchronized (CameraStandIn.this) {
						cameraMode = 0;
					}
					send(command("FDBK", bytes("SNAP", SHOTS[mode])));
				} catch (Exception e) {
				}
			});
		}

		/** DOWNTOTL (bytes to come), each file from the size the phone has, in chunks, DOWNISOK. */
		void download(final List<Object[]> items) {
			stopDownload = false;
			daemon("camera-download", () -> {
				try {
					long total = 0;
					for (Object[] it : items) {
						File f = fileOf((String) it[0]);
						total += f == null ? 0 : Math.max(0, f.length() - (Integer) it[1]);
					}
					sendPaced(bytes("DOWNTOTL", (int) total));
					for (Object[] it : items) {
						File f = fileOf((String) it[0]);
						if (f == null)
							continue;
						try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
							for (long pos = (Integer) it[1]; pos < r.length(); pos += CHUNK) {
								if (stopDownload || !open)
									return;
								byte[] chunk = new byte[(int) Math.min(CHUNK, r.length() - pos)];
								r.seek(pos);
								r.readFully(chunk);
								sendPaced(bytes("DOWN", 0x20151127, ((String) it[0]).length(), it[0], chunk.length, chunk));
							}
						}
					}
					send(bytes("DOWNISOK", 0x20151130));
				} catch (IOException | InterruptedException e) {
				}
			});
		}

		// ------------------------------------------------------------ 16-byte command headers

		void onCommand(byte[] header, byte[] data) {
			int l = ByteBuffer.wrap(header).getInt(4);		// as declared; the data may differ (length 15)
			ByteBuffer d = ByteBuffer.wrap(data);
			if (l == 0 && idPhase) {
				add("id-check", header, data, List.of());
				send(command("IDCK", bytes(idCheck, 0)));
				if (idCheck == 3) {
					questPending = true;
					send(command("WFQT", new byte[0]));
				}
			} else if (l == 0 && !names.isEmpty()) {
				add("delete", header, data, names);
				for (String n : names)
					if (fileOf(n) != null)
						fileOf(n).delete();
				names = new ArrayList<String>();
				send(bytes("DELEISOK", 0x20151203));
			} else if (l == 0) {
				add("header/0", header, data, List.of());
				h264 = true;
				byte[] ip = new byte[4];
				System.arraycopy(settingsBlock(), ETH_IP, ip, 0, 4);
				String dotted = (ip[0] & 0xFF) + "." + (ip[1] & 0xFF) + "." + (ip[2] & 0xFF) + "." + (ip[3] & 0xFF);
				send(command("ETHS", bytes(1, dotted.length(), dotted)));
			} else if (l == 4 && data.length == 4 && questPending) {
				questPending = false;
				add("wifi-answer", header, data, List.of());
				if (d.getInt(0) == 1)
					send(command("WFPW", Arrays.copyOf(wifiPassword.getBytes(StandardCharsets.ISO_8859_1), 8)));
				send(command("IDCK", bytes(0, 0)));
			} else if (l > 4 && data.length == l && d.getInt(0) == l - 4 && text(data, 4)) {
				names.add(new String(data, 4, l - 4, StandardCharsets.ISO_8859_1));
			} else if (zonePending && data.length > 0 && text(data, 0)) {
				zonePending = false;
				add("time-zone", header, data, List.of());
			} else if (!ethernet(header, data)) {
				add("header/" + l, header, data, List.of());
			}
		}

		boolean text(byte[] b, int from) {
			for (int i = from; i < b.length; i++)
				if (b[i] < 0x20 || b[i] > 0x7E)
					return false;
			return true;
		}

		/** int mode, then four length-prefixed strings that fill the data exactly: IP, mask, gateway, DNS. */
		boolean ethernet(byte[] header, byte[] data) {
			ByteBuffer d = ByteBuffer.wrap(data);
			String[] s = new String[4];
			int pos = 4;
			for (int i = 0; i < 4; i++) {
				int n = pos + 4 <= data.length ? d.getInt(pos) : -1;
				if (n < 0 || pos + 4 + n > data.length)
					return false;
				s[i] = new String(data, pos + 4, n, StandardCharsets.ISO_8859_1);
				pos += 4 + n;
			}
			if (pos != data.length)
				return false;
			add("ethernet", header, data, List.of());
			set(ETH_MODE, d.getInt(0));
			for (int i = 0; i < 4; i++)
				setIp(ETH_IP + i * 4, s[i]);
			return true;
		}

		// ------------------------------------------------------------ 32-byte status headers

		void onStatus(boolean v2, byte[] header, int src, int tgt, byte[] data) throws IOException {
			newGen = v2;
			boolean first = !statusSeen;
			statusSeen = true;
			int channel = tgt >>> 28;
			if (data.length == 4) {
				add("record-on", header, data, List.of());
				setRecording(true, ByteBuffer.wrap(data).getInt() / 1000);
				sendRecordState(src);
			} else if (!names.isEmpty() || channel == CH_IMG || (channel == 0 && v2 && !first)) {
				if (!names.isEmpty())
					lastNames = names;
				names = new ArrayList<String>();
				add("thumbnails", header, data, new ArrayList<String>(lastNames));
				thumbnails(lastNames, src);
			} else if (channel == CH_REC) {
				add("record-off", header, data, List.of());
				setRecording(false, recTimeLapse);
				sendRecordState(src);
			} else if (channel == CH_DATA || (channel == 0 && v2)) {
				add("data-swap", header, data, List.of());
				sendStatus(src);
			} else {
				add("thumbnail-list", header, data, List.of());
				List<File> files = mediaFiles();
				List<Object> parts = new ArrayList<Object>(Arrays.asList("STHMTOTL", files.size()));
				for (File f : files)
					parts.addAll(Arrays.asList("STHM", 0x20151230, nameOf(f).length(), nameOf(f)));
				parts.addAll(Arrays.asList("STHMISOK", 0x20151230));
				if (v2)
					parts.add(status(V_ST2, "THST", nextId(CH_THM), src, new byte[0]));
				send(bytes(parts.toArray()));
			}
		}

		/** SIMGTOTL, SIMG (name, file size, thumbnail) for each name it has, SIMGISOK, then THST or PHOK. */
		void thumbnails(final List<String> wanted, final int src) {
			stopThumbnails = false;
			daemon("camera-thumbnails", () -> {
				try {
					List<File> files = new ArrayList<File>();
					for (String n : wanted)
						if (fileOf(n) != null)
							files.add(fileOf(n));
					sendPaced(bytes("SIMGTOTL", files.size()));
					for (File f : files) {
						if (stopThumbnails || !open)
							return;
						byte[] thm = Media.thumbnail(f, seqOf(f));
						sendPaced(bytes("SIMG", 0x20151124, nameOf(f).length(), nameOf(f), (int) f.length(), thm.length, thm));
					}
					send(bytes("SIMGISOK", 0x20151124));
					if (newGen)
						send(status(V_ST2, "THST", nextId(CH_THM), src, new byte[0]));
					else
						send(status(V_ST, "FDBK", nextId(CH_IMG), src, bytes("PHOK")));
				} catch (IOException | InterruptedException e) {
				}
			});
		}
	}
}
