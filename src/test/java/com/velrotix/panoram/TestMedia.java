/*
 * Writes the media the viewer tests read, and opens the viewer the way an album would. The jpeg
 * method draws a solid image with AWT and ImageIO on the host JVM, then splices any given APP1
 * payloads into the encoded bytes. The mp4 method nests byte arrays with box and registers the
 * file's duration with Robolectric's ShadowMediaPlayer. Tests write their files first under
 * album(ssid) and then call open with the same ssid and names, since the two build the same folder
 * path.
 */
package com.velrotix.panoram;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Media made by the tests: solid JPEGs with optional APP1 segments right after SOI, and MP4s that
 * hold only the boxes the viewer reads (mvhd, tkhd, stts). And the viewer opened as the albums
 * open it, on files downloaded from the camera named ssid.
 */
class TestMedia {

    /**
     * The same folder that FileTypeParserTest spells out by hand, under Robolectric's external
     * storage directory.
     */
    static File album(String ssid) {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/US360_Viewer/" + ssid);
    }

    /**
     * Passes the SSID, the Count and one File0, File1 and so on extra per name. setup() takes the
     * activity through create, start, resume and visible before returning.
     */
    static ActivityController<PanoramaGLActivity> open(String ssid, String... names) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PanoramaGLActivity.class);
        intent.putExtra("SSID", ssid);
        intent.putExtra("Count", names.length);
        for (int i = 0; i < names.length; i++) {
            intent.putExtra("File" + i, names[i]);
        }
        return Robolectric.buildActivity(PanoramaGLActivity.class, intent).setup();
    }

    /**
     * rgb is 0xRRGGBB, and every pixel gets that colour.
     */
    static File jpeg(File file, int width, int height, int rgb, byte[]... app1) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        byte[] bytes = jpeg.toByteArray();

        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // The first two bytes are the SOI marker. The given segments go right after it, ahead
            // of every segment ImageIO wrote.
            out.write(bytes, 0, 2);
            for (byte[] payload : app1) {
                out.writeShort(0xFFE1);
                // The JPEG length field counts its own two bytes but not the marker, so a 100-byte
                // payload gets length 102. A payload must stay under 65534 bytes to fit the 16-bit
                // field.
                out.writeShort(payload.length + 2);
                out.write(payload);
            }
            out.write(bytes, 2, bytes.length - 2);
        }
        return file;
    }

    /** An XMP segment saying the picture is the given crop of a larger panorama. */
    static byte[] xmpCrop(int fullWidth, int fullHeight, int width, int height, int top) {
        // The XMP identifier ends in a NUL, and the XML packet follows it. The left edge is always
        // 0, so only crops that run the full width and are shifted vertically can be described.
        return ("http://ns.adobe.com/xap/1.0/\0<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">"
                + "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
                + "<rdf:Description rdf:about=\"\" xmlns:GPano=\"http://ns.google.com/photos/1.0/panorama/\""
                + " GPano:FullPanoWidthPixels=\"" + fullWidth + "\" GPano:FullPanoHeightPixels=\"" + fullHeight + "\""
                + " GPano:CroppedAreaImageWidthPixels=\"" + width + "\" GPano:CroppedAreaImageHeightPixels=\"" + height + "\""
                + " GPano:CroppedAreaLeftPixels=\"0\" GPano:CroppedAreaTopPixels=\"" + top + "\"/>"
                + "</rdf:RDF></x:xmpmeta>").getBytes(StandardCharsets.UTF_8);
    }

    /** A big-endian EXIF segment with the pixel size (LONG) and the ISO speed (SHORT). */
    static byte[] exif(int width, int height, int iso) throws IOException {
        // After "Exif\0\0" comes the TIFF header: "MM" for big-endian, the magic 42, and offset 8
        // to IFD0, counted from the "MM".
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("Exif\0\0MM");
        out.writeShort(42);
        out.writeInt(8);
        // Three 12-byte entries (tag, type, count, value) sit in IFD0 itself, with no Exif sub-IFD
        // pointer.
        out.writeShort(3);
        out.writeShort(0xA002); out.writeShort(4); out.writeInt(1); out.writeInt(width);
        out.writeShort(0xA003); out.writeShort(4); out.writeInt(1); out.writeInt(height);
        // Type 3 is SHORT, so the ISO fills the first two of the four value bytes and a zero pads
        // the rest.
        out.writeShort(0x8827); out.writeShort(3); out.writeInt(1); out.writeShort(iso); out.writeShort(0);
        // A next-IFD offset of 0 ends the chain. The segment comes to 6 + 8 + 2 + 36 + 4 = 56
        // bytes.
        out.writeInt(0);
        return bytes.toByteArray();
    }

    /** A little-endian EXIF segment: ISO speed, shutter speed and colour space in the Exif IFD. */
    static byte[] exifLittleEndian(int iso) {
        // The layout adds up to 82 bytes. There are 6 bytes of "Exif\0\0" and 8 of TIFF header.
        // IFD0 runs from offset 8 to 26, then the Exif IFD from 26 to 68, then the 8-byte rational
        // at 68 to 76. All offsets are counted from "II".
        ByteBuffer b = ByteBuffer.allocate(82).order(ByteOrder.LITTLE_ENDIAN);
        b.put("Exif\0\0II".getBytes(StandardCharsets.US_ASCII)).putShort((short) 42).putInt(8);
        // IFD0 holds one entry: tag 0x8769 of type LONG, whose value 26 points to the Exif IFD.
        // The next-IFD offset is 0.
        b.putShort((short) 1).putShort((short) 0x8769).putShort((short) 4).putInt(1).putInt(26).putInt(0);
        b.putShort((short) 3);
        b.putShort((short) 0x8827).putShort((short) 3).putInt(1).putShort((short) iso).putShort((short) 0);
        // Type 10 is SRATIONAL, which needs 8 bytes, so the entry holds offset 68, where the value
        // 7/1 is written.
        b.putShort((short) 0x9201).putShort((short) 10).putInt(1).putInt(68);
        // Written with putInt, but in little-endian the value 1 lands in the first two bytes,
        // which is where a SHORT is read from.
        b.putShort((short) 0xA001).putShort((short) 3).putInt(1).putInt(1);
        b.putInt(0).putInt(7).putInt(1);
        return b.array();
    }

    /**
     * An MP4 of the given frame size and duration, known to the host's media player; width 0
     * leaves out the track header. The track header's creation and modification times, in seconds
     * since 1904, are 0 unless given.
     */
    static File mp4(File file, int width, int height, int durationMs, long... dates) throws IOException {
        // The mvhd holds version/flags, creation and modification (all 0), a timescale of 1000 and
        // the duration. Because the timescale is 1000, the duration is in milliseconds. The
        // remaining fixed fields are left as zeros.
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        DataOutputStream m = new DataOutputStream(mvhd);
        m.writeInt(0); m.writeInt(0); m.writeInt(0);
        m.writeInt(1000); m.writeInt(durationMs);
        m.write(new byte[80]);

        ByteArrayOutputStream tkhd = new ByteArrayOutputStream();
        DataOutputStream t = new DataOutputStream(tkhd);
        // Version 0 with flags 7.
        t.writeInt(7);
        // Seconds since 1904 pass 2^31 in 2038, and the 2025 test value is about 3.83e9. The int
        // cast goes negative, but writeInt still emits the same four bytes as the unsigned 32-bit
        // value.
        t.writeInt(dates.length > 0 ? (int) dates[0] : 0); t.writeInt(dates.length > 1 ? (int) dates[1] : 0);
        // This writes track ID 1, a reserved word, then the duration in the mvhd timescale.
        t.writeInt(1); t.writeInt(0); t.writeInt(durationMs);
        // 52 zero bytes cover the reserved words, layer, alternate group, volume and the matrix,
        // so width and height land where a version 0 track header keeps them.
        t.write(new byte[52]);
        // Width and height are 16.16 fixed point, so 1920 is stored as 1920 << 16. Values of 32768
        // or more overflow the int.
        t.writeInt(width << 16); t.writeInt(height << 16);

        ByteArrayOutputStream stts = new ByteArrayOutputStream();
        DataOutputStream s = new DataOutputStream(stts);
        // The stts holds version/flags 0, then one entry: one sample with a delta of 40.
        s.writeInt(0); s.writeInt(1); s.writeInt(1); s.writeInt(40);

        byte[] stbl = box("stbl", box("stts", stts.toByteArray()));
        // The file has no mdhd, stsd or sample data, only what the viewer parses. Width 0 drops
        // the tkhd altogether.
        byte[] trak = width == 0 ? box("trak", box("mdia", stbl))
                : box("trak", box("tkhd", tkhd.toByteArray()), box("mdia", stbl));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(box("ftyp", "isom".getBytes(StandardCharsets.US_ASCII)));
            out.write(box("moov", box("mvhd", mvhd.toByteArray()), trak));
        }
        // Registers a duration of durationMs and a preparation delay of 0 for the file's URI
        // string. Robolectric's ShadowMediaPlayer then plays this file in the looper's virtual
        // time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(file).toString()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    /**
     * Each box is a 4-byte big-endian size that counts the 8-byte header, then the type, then the
     * parts in order. For example, box("ftyp", 4 bytes) is 12 bytes long.
     */
    private static byte[] box(String type, byte[]... parts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int size = 8;
        for (byte[] part : parts) size += part.length;
        out.writeInt(size);
        // writeBytes keeps only the low byte of each char, so the type must be four ASCII
        // characters.
        out.writeBytes(type);
        for (byte[] part : parts) out.write(part);
        return bytes.toByteArray();
    }
}
