// Stand-in for the camera (a device that can't be had here): the pictures and files it makes
// itself. JPEG frames and photos are drawn with java.awt and written by javax.imageio; the H.264
// frames are a real, minimal stream (SPS, PPS and an IDR slice per frame: grey 16x16 DC-predicted
// macroblocks with one I_PCM macroblock that moves); the videos are small MP4 files holding such
// frames. Requests are not handled here (see CameraStandIn for those it cannot tell apart).
package standin.camera;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

final class Media {
	private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

	private Media() {
	}

	/** A 2:1 scene: sky, ground, a disc that moves with n, and n in digits. */
	static byte[] scene(int w, int h, long n, boolean rec) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setPaint(new GradientPaint(0, 0, new Color(40, 90, 170), 0, h / 2, new Color(150, 200, 240)));
		g.fillRect(0, 0, w, h / 2);
		g.setColor(new Color(70, 120, 60));
		g.fillRect(0, h / 2, w, h - h / 2);
		g.setColor(new Color(255, 255, 255, 60));
		for (int x = 0; x < w; x += w / 8)
			g.drawLine(x, 0, x, h);
		int d = h / 4;
		g.setColor(new Color(250, 200, 40));
		g.fillOval((int) (n * w / 40 % w), h / 2 - d - (int) (n % 10) * h / 80, d, d);
		digits(g, String.valueOf(n), h / 16, h / 16, h / 14, Color.WHITE);
		if (rec) {
			g.setColor(Color.RED);
			g.fillOval(w - h / 8, h / 16, h / 14, h / 14);
		}
		g.dispose();
		return jpeg(img);
	}

	/** A thumbnail of one of the camera's files: the photo scaled down, or a tile for a video. */
	static byte[] thumbnail(File f, int seq) throws IOException {
		BufferedImage src = null;
		try {
			src = f.getName().startsWith("P") ? ImageIO.read(f) : null;
		} catch (IOException e) {
		}
		BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		if (src != null) {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(src, 0, 0, 320, 160, null);
		} else {
			g.setColor(new Color(50, 50, 60));
			g.fillRect(0, 0, 320, 160);
			g.setColor(Color.WHITE);
			g.fillPolygon(new int[] {140, 140, 190}, new int[] {55, 105, 80}, 3);
		}
		digits(g, String.valueOf(seq), 10, 10, 14, Color.WHITE);
		g.dispose();
		return jpeg(img);
	}

	static byte[] jpeg(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** Seven-segment digits drawn with rectangles (no fonts needed). */
	private static void digits(Graphics2D g, String s, int x, int y, int size, Color c) {
		int t = Math.max(2, size / 5);
		g.setColor(c);
		for (int i = 0; i < s.length(); i++, x += size + t * 2) {
			int m = SEGMENTS[s.charAt(i) - '0'];
			if ((m & 1) != 0) g.fillRect(x, y, size, t);
			if ((m & 2) != 0) g.fillRect(x + size - t, y, t, size);
			if ((m & 4) != 0) g.fillRect(x + size - t, y + size, t, size);
			if ((m & 8) != 0) g.fillRect(x, y + 2 * size - t, size, t);
			if ((m & 16) != 0) g.fillRect(x, y + size, t, size);
			if ((m & 32) != 0) g.fillRect(x, y, t, size);
			if ((m & 64) != 0) g.fillRect(x, y + size - t / 2, size, t);
		}
	}

	// ---------------------------------------------------------------- H.264

	/** Bit writer for RBSP syntax: u(n), ue(v), se(v). */
	private static final class Bits {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		int cur, n;

		Bits u(int bits, int v) {
			for (int i = bits - 1; i >= 0; i--) {
				cur = cur << 1 | (v >>> i & 1);
				if (++n == 8) {
					out.write(cur);
					cur = 0;
					n = 0;
				}
			}
			return this;
		}

		Bits ue(int v) {
			int len = 32 - Integer.numberOfLeadingZeros(v + 1);
			return u(len - 1, 0).u(len, v + 1);
		}

		Bits se(int v) {
			return ue(v <= 0 ? -2 * v : 2 * v - 1);
		}

		Bits align() {
			while (n != 0)
				u(1, 0);
			return this;
		}

		/** The NAL unit: header byte, then the RBSP (with its trailing bits) with emulation prevention. */
		byte[] nal(int header) {
			u(1, 1).align();
			ByteArrayOutputStream nal = new ByteArrayOutputStream();
			nal.write(header);
			int zeros = 0;
			for (byte b : out.toByteArray()) {
				if (zeros >= 2 && (b & 0xFF) <= 3) {
					nal.write(3);
					zeros = 0;
				}
				nal.write(b);
				zeros = b == 0 ? zeros + 1 : 0;
			}
			return nal.toByteArray();
		}
	}

	/** SPS, PPS and one IDR slice (NAL units without start codes) for a frame of mbW x mbH macroblocks. */
	static byte[][] h264(int mbW, int mbH, int n) {
		byte[] sps = new Bits().u(8, 66).u(8, 0xC0).u(8, 30).ue(0).ue(0).ue(2).ue(1).u(1, 0)
				.ue(mbW - 1).ue(mbH - 1).u(1, 1).u(1, 1).u(1, 0).u(1, 0).nal(0x67);
		byte[] pps = new Bits().ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0)
				.se(0).se(0).se(0).u(1, 1).u(1, 0).u(1, 0).nal(0x68);
		int count = mbW * mbH, pcm = n % count;
		Bits s = new Bits().ue(0).ue(7).ue(0).u(4, 0).ue(n & 0xFFFF).u(1, 0).u(1, 0).se(0).ue(1);
		for (int mb = 0; mb < count; mb++) {
			if (mb == pcm) {
				s.ue(25).align();
				for (int i = 0; i < 384; i++)
					s.u(8, pcmSample(i, n));
				continue;
			}
			// I_16x16, DC prediction, no coded block pattern; chroma DC; qp delta 0; an empty DC block
			s.ue(3).ue(0).se(0);
			boolean left = mb % mbW > 0, up = mb >= mbW;
			int nA = mb - 1 == pcm ? 16 : 0, nB = mb - mbW == pcm ? 16 : 0;
			int nC = left && up ? (nA + nB + 1) >> 1 : left ? nA : up ? nB : 0;
			if (nC >= 8) s.u(6, 3);
			else if (nC >= 4) s.u(4, 15);
			else if (nC >= 2) s.u(2, 3);
			else s.u(1, 1);
		}
		return new byte[][] {sps, pps, s.nal(0x65)};
	}

	/** The moving macroblock: a bright disc on the grey of its neighbours, colour changing with n. */
	private static int pcmSample(int i, int n) {
		int x, y, r;
		if (i < 256) {
			x = i % 16;
			y = i / 16;
			r = (x * 2 - 15) * (x * 2 - 15) + (y * 2 - 15) * (y * 2 - 15);
			return r < 150 ? 220 : 128;
		}
		int c = (i - 256) % 64;
		x = c % 8;
		y = c / 8;
		r = (x * 2 - 7) * (x * 2 - 7) + (y * 2 - 7) * (y * 2 - 7);
		if (r >= 36)
			return 128;
		return i < 320 ? 60 + n * 7 % 140 : 200 - n * 5 % 140;
	}

	/** Annex B stream of one frame, as the live view sends it. */
	static byte[] annexB(byte[][] nals) {
		byte[] start = {0, 0, 0, 1};
		return concat(start, nals[0], start, nals[1], start, nals[2]);
	}

	// ---------------------------------------------------------------- MP4

	/** A small MP4 (ftyp, mdat, moov with mvhd and one video trak) of H.264 frames at 5 per second. */
	static byte[] mp4(int frames, long createdMillis) {
		int w = 256, h = 128, delta = 200, duration = frames * delta;
		int time = (int) (createdMillis / 1000 + 2082844800L);
		byte[][] first = h264(w / 16, h / 16, 0);
		ByteArrayOutputStream mdat = new ByteArrayOutputStream();
		ByteBuffer sizes = ByteBuffer.allocate(12 + frames * 4).putInt(0).putInt(0).putInt(frames);
		for (int i = 0; i < frames; i++) {
			byte[] slice = concat(ints(h264(w / 16, h / 16, i)[2].length), h264(w / 16, h / 16, i)[2]);
			mdat.write(slice, 0, slice.length);
			sizes.putInt(slice.length);
		}
		byte[] ftyp = box("ftyp", "isom".getBytes(), ints(0x200), "isomiso2avc1mp41".getBytes());
		byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
		byte[] mvhd = box("mvhd", ints(0, time, time, 1000, duration, 0x10000), new byte[] {1, 0},
				new byte[10], matrix, new byte[24], ints(2));
		byte[] tkhd = box("tkhd", ints(3, time, time, 1, 0, duration, 0, 0, 0, 0), matrix,
				ints(w << 16, h << 16));
		byte[] mdhd = box("mdhd", ints(0, time, time, 1000, duration, 0x55C40000));
		byte[] hdlr = box("hdlr", ints(0, 0), "vide".getBytes(), new byte[12], "Video\0".getBytes());
		byte[] avcC = box("avcC", new byte[] {1, 66, (byte) 0xC0, 30, (byte) 0xFF, (byte) 0xE1},
				new byte[] {0, (byte) first[0].length}, first[0], new byte[] {1, 0, (byte) first[1].length}, first[1]);
		byte[] avc1 = box("avc1", new byte[6], new byte[] {0, 1}, new byte[16],
				new byte[] {(byte) (w >> 8), (byte) w, (byte) (h >> 8), (byte) h}, ints(0x480000, 0x480000, 0),
				new byte[] {0, 1}, new byte[32], new byte[] {0, 0x18, -1, -1}, avcC);
		byte[] stbl = box("stbl", box("stsd", ints(0, 1), avc1), box("stts", ints(0, 1, frames, delta)),
				box("stsc", ints(0, 1, 1, frames, 1)), box("stsz", sizes.array()), box("stco", ints(0, 1, 0)));
		byte[] minf = box("minf", box("vmhd", ints(1, 0, 0)),
				box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))), stbl);
		byte[] moov = box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, minf)));
		// The one chunk starts right after ftyp and the mdat box header; stco is the last 4 bytes of stbl.
		int stco = indexOf(moov, "stco".getBytes()) + 12;
		ByteBuffer.wrap(moov).putInt(stco, ftyp.length + 8);
		return concat(ftyp, box("mdat", mdat.toByteArray()), moov);
	}

	private static byte[] box(String type, byte[]... parts) {
		byte[] body = concat(parts);
		return concat(ints(body.length + 8), type.getBytes(), body);
	}

	private static byte[] ints(int... v) {
		ByteBuffer b = ByteBuffer.allocate(v.length * 4);
		for (int i : v)
			b.putInt(i);
		return b.array();
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts)
			out.write(p, 0, p.length);
		return out.toByteArray();
	}

	private static int indexOf(byte[] a, byte[] key) {
		for (int i = 0; i + key.length <= a.length; i++) {
			int j = 0;
			while (j < key.length && a[i + j] == key[j])
				j++;
			if (j == key.length)
				return i;
		}
		return -1;
	}
}
