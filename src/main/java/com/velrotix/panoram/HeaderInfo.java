/*
 * Pulls capture details from a photo or video file and keeps them for display, along with panorama
 * crop sizes for photos. For a photo, setFileInfo reads the first pHeaderSize bytes and scans them
 * by hand for big-endian Exif tags. If that scan shows nothing, it falls back to ExifInterface,
 * and then it always runs the metadata-extractor XMP reader over the same leading bytes. For a
 * video, it reads up to vHeaderSize bytes from the end of the file and finds the tkhd, mvhd and
 * stts boxes by name to get dates, size, duration and a frame rate. Each value sits in a public
 * field paired with a show_ flag, and getInfoMsg prints only the flagged values, so setFileInfo
 * has to run first.
 */
package com.velrotix.panoram;

import android.media.ExifInterface;
import android.util.Log;

import com.adobe.xmp.XMPIterator;
import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.properties.XMPPropertyInfo;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.xmp.XmpDirectory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Results live in public mutable fields that are never reset. A second setFileInfo call on the
 * same instance keeps any values it does not overwrite, and it appends to the duration text.
 */
public class HeaderInfo {
    /**
     * Holds the Exif capture date text copied from the buffer, with its date separators replaced.
     * It stays empty when the tag or its text is not found.
     */
    public String IFD_DateTimeOriginal = "";
    public int    IFD_ExifImageWidth = 0;
    public int    IFD_ExifImageHeight = 0;
    /**
     * Exposure time is kept as a rational. The numerator is here, the denominator is in
     * IFD_ExposureTimeD, and getInfoMsg prints them as M/D seconds.
     */
    public int    IFD_ExposureTimeM = 0;
    public int    IFD_ExposureTimeD = 0;
    public float  IFD_FNumber = 0;
    public int    IFD_ISOSpeedRatings = 0;
    public float  IFD_FocalLength = 0;
    /**
     * Signed decimal degrees: negative for the south or west references handled in setGPS, or
     * whatever ExifInterface.getLatLong returns in the fallback.
     */
    public float  IFD_GPSLatitude = 0;
    public float  IFD_GPSLongitude = 0;

    /**
     * Each show_ flag is set only when its value was actually parsed, and getInfoMsg prints a
     * value only under its flag. Width/height and latitude/longitude are printed only when both
     * flags of the pair are set.
     */
    public boolean show_IFD_DateTimeOriginal = false;
    public boolean show_IFD_ExifImageWidth = false;
    public boolean show_IFD_ExifImageHeight = false;
    public boolean show_IFD_ExposureTime = false;
    public boolean show_IFD_FNumber = false;
    public boolean show_IFD_ISOSpeedRatings = false;
    public boolean show_IFD_FocalLength = false;
    public boolean show_IFD_GPSLatitude = false;
    public boolean show_IFD_GPSLongitude = false;

    /**
     * Hex digits for bytesToHex, indexed by a 4-bit nibble value from 0 to 15.
     */
    static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * For photos, only this many leading bytes are read. Exif tags, offsets and XMP data lying
     * past them are not seen by setPhotoInfo or xmpParse.
     */
    static final int pHeaderSize = 2048;
    /**
     * For videos, at most this many trailing bytes go into the buffer that the box searches scan.
     */
    static final int vHeaderSize = 1300000;

    public String IFD_VideoCDT = "";
    public String IFD_TkhdVideoCDT = "";
    public String IFD_TkhdVideoMDT = "";
    public int    IFD_TkhdVideoWidth = 0;
    public int    IFD_TkhdVideoHeight = 0;
    /**
     * Whole seconds, rounded half up from the mvhd duration divided by its timescale.
     * IFD_MvhdVideoPlayTimeMsg holds the same value split into day, hour, minute and second text.
     */
    public int    IFD_MvhdVideoPlayTime = 0;
    public String IFD_MvhdVideoPlayTimeMsg = "";
    /**
     * The highest rounded rate over all stts entries. The number is always stored, but it is shown
     * only when it falls between 1 and 60.
     */
    public int    IFD_SttsVideoMaxFps = 0;
    public boolean show_IFD_VideoCDT = false;
    public boolean show_IFD_TkhdVideoCDT = false;
    public boolean show_IFD_TkhdVideoMDT = false;
    public boolean show_IFD_TkhdVideoWidth = false;
    public boolean show_IFD_TkhdVideoHeight = false;
    public boolean show_IFD_MvhdVideoPlayTime = false;
    public boolean show_IFD_SttsVideoMaxFps = false;

    /**
     * Panorama values taken from XMP properties. All stay 0 when no matching property path exists.
     */
    public int    FullPanoWidthPixels = 0;
    public int    FullPanoHeightPixels = 0;
    public int    CroppedAreaImageWidthPixels = 0;
    public int    CroppedAreaImageHeightPixels = 0;
    public int    CroppedAreaTopPixels = 0;
    public int    CroppedAreaLeftPixels = 0;
    /**
     * True when the full panorama size differs from the cropped image size in width or height.
     */
    public boolean hasCroppedArea = false;

    /**
     * Mode 0 means photo and any other value means video. For photos the hand parser runs first
     * and ExifInterface fills in only when checkInfo finds nothing shown, so the fallback never
     * mixes its values with the hand parser's. xmpParse then runs whatever happened before.
     */
    public void setFileInfo(String fPath, int fMode){
        if(fMode == 0){
            byte[] photoBytes = getPhotoBytes(fPath);
            if(photoBytes != null){ setPhotoInfo(photoBytes); }
            // checkInfo(0) is false when the byte parser showed nothing, which includes the case
            // where the file could not be read and photoBytes is null.
            if(!checkInfo(0)){ setPhotoInfo2(fPath); }
            // Runs even when photoBytes is null. Any exception inside xmpParse is caught and
            // logged there, so it never reaches the caller.
            xmpParse(photoBytes);
        }else{
            setVideoInfo(fPath);
        }
    }
    /**
     * Returns a pHeaderSize buffer holding the file's first bytes, or null when opening or reading
     * throws. A file shorter than the buffer leaves the rest of the new array zero-filled.
     */
    private byte[] getPhotoBytes(String fPath){
        File imgFile = new File(fPath);
        BufferedInputStream inBuf;
        byte[] tmpBuffer = new byte[pHeaderSize];
        try {
            inBuf = new BufferedInputStream(new FileInputStream(imgFile));
            inBuf.read(tmpBuffer, 0, pHeaderSize);
            inBuf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            tmpBuffer = null;
        } catch (IOException e) {
            e.printStackTrace();
            tmpBuffer = null;
        }
        return tmpBuffer;
    }
    /**
     * Drives the byte-level Exif parse. Each setter scans on its own from just past the Exif key
     * for the first match of its two-byte tag, so the setters do not depend on each other's order.
     * The exception is setGPS, which needs the GPS IFD position that SearchGPS returns.
     */
    private void setPhotoInfo(byte[] pBuffer){
        byte[] keyExif = {69, 120, 105, 102};
        byte[] keyImageDT = {(byte)0x90, (byte)0x03};
        byte[] keyImageW = {(byte)0xA0, (byte)0x02};
        byte[] keyImageH = {(byte)0xA0, (byte)0x03};
        byte[] keyExpsTime = {(byte)0x82, (byte)0x9A};
        byte[] keyFNumber = {(byte)0x82, (byte)0x9D};
        byte[] keyISOSpedRate = {(byte)0x88, (byte)0x27};
        byte[] keyFocalLen = {(byte)0x92, (byte)0x0A};
        byte[] keyGPS = {(byte)0x88, (byte)0x25};

        // Every tag search below starts after the key found here, and offsets stored in the
        // entries are taken relative to mmPos. The reads are big-endian, so only "MM" data is
        // parsed here; little-endian "II" data is left to the ExifInterface fallback.
        int exifPos = SearchExif(keyExif, pBuffer);
        if(exifPos > -1){
            // SearchMM returns whichever byte-order pair, 'MM' or 'II', comes first. The byte test
            // that follows is what turns away the 'II' case.
            int mmPos = SearchMM(pBuffer, exifPos);
            if(mmPos > -1 && pBuffer[mmPos] == 77){
                setImageDateTime(keyImageDT, pBuffer, exifPos, mmPos);
                setImageWidth(keyImageW, pBuffer, exifPos);
                setImageHeight(keyImageH, pBuffer, exifPos);
                setExposureTime(keyExpsTime, pBuffer, exifPos, mmPos);
                setFNumber(keyFNumber, pBuffer, exifPos, mmPos);
                setISOSpeedRatings(keyISOSpedRate, pBuffer, exifPos);
                setFocalLength(keyFocalLen, pBuffer, exifPos, mmPos);
                // Yields the GPS IFD position only when that IFD holds exactly six entries. The
                // value -1 skips setGPS.
                int gpsoffset = SearchGPS(keyGPS, pBuffer, exifPos, mmPos);
                if(gpsoffset != -1){
                    setGPS(pBuffer, gpsoffset, mmPos);
                }
            }
        }
    }
    /**
     * Fills vBuffer from the file tail, then runs each box parser on whatever names it finds. A
     * read failure is only printed. vBuffer then stays all zero, no box name matches, and only the
     * file-date field gets set.
     */
    private void setVideoInfo(String fPath){
        byte[] keyTkhd = {0x74, 0x6B, 0x68, 0x64};
        byte[] keyMvhd = {0x6D, 0x76, 0x68, 0x64};
        byte[] keyStts = {0x73, 0x74, 0x74, 0x73};

        File vFile = new File(fPath);
        long vFileSize = vFile.length();
        byte[] vBuffer = new byte[vHeaderSize];
        BufferedInputStream inBuf;
        try {
            inBuf = new BufferedInputStream(new FileInputStream(vFile));
            // A file smaller than vHeaderSize is read whole from the start. A larger file is
            // skipped ahead so the buffer holds its last vHeaderSize bytes, and boxes outside
            // those bytes are not found.
            if (vFileSize < vHeaderSize) {
                inBuf.read(vBuffer, 0, (int)vFileSize);
            }else{
                inBuf.skip(vFileSize - vHeaderSize);
                inBuf.read(vBuffer, 0, vHeaderSize);
            }
            inBuf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Uses the file system's last-modified time, not any value stored inside the file, so it
        // is set even when no box is found.
        setVideoCDT(vFile);

        int tkhdPos = SearchTkhd(keyTkhd, vBuffer);
        if(tkhdPos > -1){
            // Both readers take the position of the tkhd name. Their fixed offsets match a version
            // 0 tkhd, whose creation and modification times are 32 bits each.
            setVideoDT(vBuffer, tkhdPos);
        }
        if(tkhdPos > -1) {
            setVideoWH(vBuffer, tkhdPos);
        }
        int mvhdPos = SearchMvhd(keyMvhd, vBuffer);
        if(mvhdPos > -1){
            setVideoPT(vBuffer, mvhdPos);
        }
        int sttsPos = SearchStts(keyStts, vBuffer);
        if(sttsPos > -1){
            // Step back from the box name to its 32-bit size field, which setVideoFps reads first
            // and checks against the entry count.
            sttsPos -= 4;
            setVideoFps(vBuffer, sttsPos);
        }
    }

    /**
     * True when the len bytes starting at pos lie inside buf. Comparing pos with buf.length - len,
     * instead of adding pos + len, keeps the test from overflowing when pos comes from a large
     * value read out of the file.
     */
    private static boolean inRange(byte[] buf, int pos, int len){
        return pos >= 0 && len >= 0 && pos <= buf.length - len;
    }

    /**
     * Returns the index of the first four-byte match of v1 in v2, or -1. The loop stops three
     * bytes early so that v2[i+3] stays in range.
     */
    private int SearchExif(byte[] v1, byte[] v2){
        int x = -1;
        int length = v2.length;
        for (int i=0; i<(length - 3); i++) {
            if( v1[0]==v2[i] && v1[1]==v2[i+1] && v1[2]==v2[i+2] && v1[3]==v2[i+3] ) {
                x = i;
                break;
            }
        }
        return x;
    }
    /**
     * Returns the index of the first byte-order pair at or after exifPos, or -1. Offsets stored in
     * the Exif entries count from this index, which is why callers add mmPos to them.
     */
    private int SearchMM(byte[] v2, int exifPos){
        int x = -1;
        byte[] mm1 = {77, 77};
        byte[] mm2 = {73, 73};
        int length = v2.length;
        for(int i = exifPos; i < length - 1; i++){
            if(mm1[0] == v2[i] && mm1[1] == v2[i+1]){
                x = i;
                break;
            }else if(mm2[0] == v2[i] && mm2[1] == v2[i+1]){
                x = i;
                break;
            }
        }
        return x;
    }
    /**
     * Index of the first occurrence of the box name, or -1. Callers add their offsets from this
     * name, not from the size field in front of it.
     */
    private int SearchTkhd(byte[] v1, byte[] v2){
        int x = -1;
        int length = v2.length;
        for (int i=0; i<(length - 3); i++) {
            if( v1[0]==v2[i] && v1[1]==v2[i+1] && v1[2]==v2[i+2] && v1[3]==v2[i+3] ) {
                x = i;
                break;
            }
        }
        return x;
    }
    /**
     * Same first-match scan as SearchTkhd, used for the mvhd name. setVideoPT adds its offsets
     * from the returned index.
     */
    private int SearchMvhd(byte[] v1, byte[] v2){
        int x = -1;
        int length = v2.length;
        for (int i=0; i<(length - 3); i++) {
            if( v1[0]==v2[i] && v1[1]==v2[i+1] && v1[2]==v2[i+2] && v1[3]==v2[i+3] ) {
                x = i;
                break;
            }
        }
        return x;
    }
    /**
     * Same first-match scan, used for the stts name. setVideoInfo subtracts 4 from the result
     * before setVideoFps uses it.
     */
    private int SearchStts(byte[] v1, byte[] v2){
        int x = -1;
        int length = v2.length;
        for (int i=0; i<(length - 3); i++) {
            if( v1[0]==v2[i] && v1[1]==v2[i+1] && v1[2]==v2[i+2] && v1[3]==v2[i+3] ) {
                x = i;
                break;
            }
        }
        return x;
    }

    /**
     * Finds the first match of the two-byte tag after the Exif key, then reads the 4-byte value
     * field that sits 8 bytes past the tag, after the 2-byte type and 4-byte count. Adding mmPos
     * turns that offset into a buffer index, and 20 bytes of text are copied from there.
     */
    private void setImageDateTime(byte[] v1, byte[] v2, int exifPos, int mmPos){
        int length = v2.length;

        int imgdtPos = 0;
        for (int i=(exifPos+4); i<(length - 1); i++) {
            if( v1[0] == v2[i] && v1[1] == v2[i+1] ) {
                imgdtPos = i;
                break;
            }
        }
        // A match index of 0 means not found. The scan starts at exifPos+4, so a real match can
        // never sit at index 0.
        if(imgdtPos != 0){
            imgdtPos += 8;
            if(!inRange(v2, imgdtPos, 4)) return;
            byte[] tmpByte = {v2[imgdtPos], v2[imgdtPos + 1], v2[imgdtPos + 2], v2[imgdtPos + 3]};
            ByteBuffer tmpBuf = ByteBuffer.wrap(tmpByte);
            int realAddr = tmpBuf.getInt();
            realAddr += mmPos;

            // All 20 bytes must fit inside the buffer. An offset that points past the bytes read
            // leaves the date unshown.
            if(realAddr > -1 && realAddr < length - 20){
                // date separators at index 4 and 7 become '/'
                byte[] tmpStr = new byte[20];
                for(int i=0; i<tmpStr.length; i++){
                    tmpStr[i] = v2[realAddr++];
                    if(i == 4 || i == 7) tmpStr[i] = 47;
                }
                IFD_DateTimeOriginal = new String(tmpStr);
                // trim drops leading and trailing characters at or below the space character,
                // which includes any zero bytes copied in with the text.
                IFD_DateTimeOriginal = IFD_DateTimeOriginal.trim();
                show_IFD_DateTimeOriginal = true;
            }
        }
    }
    /**
     * The value field itself is read as a 32-bit big-endian integer. No offset is followed, so the
     * width counts only when it is stored inline in the entry.
     */
    private void setImageWidth(byte[] v1, byte[] v2, int exifPos){
        int length = v2.length;

        int imgdwPos = 0;
        for (int i=(exifPos+4); i<(length - 1); i++) {
            if( v1[0] == v2[i] && v1[1] == v2[i+1] ) {
                imgdwPos = i;
                break;
            }
        }
        if(imgdwPos != 0){
            imgdwPos += 8;
            if(!inRange(v2, imgdwPos, 4)) return;
            byte[] tmpByte = {v2[imgdwPos], v2[imgdwPos + 1], v2[imgdwPos + 2], v2[imgdwPos + 3]};
            ByteBuffer tmpBuf = ByteBuffer.wrap(tmpByte);
            IFD_ExifImageWidth = tmpBuf.getInt();
            show_IFD_ExifImageWidth = true;
        }
    }
    /**
     * Reads the height the same way as setImageWidth: a 32-bit inline value 8 bytes past the first
     * tag match.
     */
    private void setImageHeight(byte[] v1, byte[] v2, int exifPos){
        int length = v2.length;

        int imgdhPos = 0;
        for (int i=(exifPos+4); i<(length - 1); i++) {
            if( v1[0] == v2[i] && v1[1] == v2[i+1] ) {
                imgdhPos = i;
                break;
            }
        }
        if(imgdhPos != 0){
            imgdhPos += 8;
            if(!inRange(v2, imgdhPos, 4)) return;
            byte[] tmpByte = {v2[imgdhPos], v2[imgdhPos + 1], v2[imgdhPos + 2], v2[imgdhPos + 3]};
            ByteBuffer tmpBuf = ByteBuffer.wrap(tmpByte);
            IFD_ExifImageHeight = tmpBuf.getInt();
            show_IFD_ExifImageHeight = true;
        }
    }
    /**
     * Follows the entry's offset to an 8-byte rational, a big-endian numerator followed by a
     * big-endian denominator. For bytes 00 00 00 01 00 00 00 3C the result is M=1 and D=60,
     * printed as 1/60 s.
     */
    private void setExposureTime(byte[] v1, byte[] v2, int exifPos, int mmPos){
        int length = v2.length;

        int imgetPos = 0;
        for (int i=(exifPos+4); i<(length - 1); i++) {
            if( v1[0] == v2[i] && v1[1] == v2[i+1] ) {
                imgetPos = i;
                break;
            }
        }
        if(imgetPos != 0){
            imgetPos += 8;
            if(!inRange(v2, imgetPos, 4)) return;
            byte[] tmpByte = {v2[imgetPos], v2[imgetPos + 1], v2[imgetPos + 2], v2[imgetPos + 3]};
            ByteBuffer tmpBuf = ByteBuffer.wrap(tmpByte);
            int realAddr = tmpBuf.getInt();
            realAddr += mmPos;

            // The bound keeps all 8 bytes of the rational inside the buffer. A negative offset or
            // one past the bytes read leaves the value unshown.
            if(realAddr > -1 && realAddr < length - 8){
                tmpByte[0] = v2[realAddr];
                tmpByte[1] = v2[realAddr + 1];
                tmpByte[2] = v2[realAddr + 2];
                tmpByte[3] = v2[realAddr + 3];
                tmpBuf = ByteBuffer.wrap(tmpByte);
                int molecule = tmpBuf.getInt();
                realAddr += 4;

                tmpByte[0] = v2[realAddr];
                tmpByte[1] = v2[realAddr + 1];
                tmpByte[2] = v2[realAddr + 2];
                tmpByte[3] = v2[realAddr + 3];
                tmpBuf = ByteBuffer.wrap(tmpByte);
                int denominator = tmpBuf.getInt();

                IFD_ExposureTimeM = molecule;
                IFD_ExposureTimeD = denominator;
                show_IFD_ExposureTime = true;
            }
        }
    }
    /**
     * Same offset-and-rational read as setExposureTime, but stored as a quotient: 28 over 10 gives
     * 2.8.
     */
    private void setFNumber(byte[] v1, byte[] v2, int exifPos, int mmPos){
        int length = v2.length;

        int fnumPos = 0;
        for (int i=(exifPos+4); i<(length - 1); i++) {
            if( v1[0] == v2[i] && v1[1] == v2[i+1] ) {
                fnumPos = i;
                break;
            }
        }
        if(fnumPos != 0){
            fnumPos += 8;
            if(!inRange(v2, fnumPos, 4)) return;
            byte[] tmpByte = {v2[fnumPos], v2[fnumPos + 1], v2[fnumPos + 2], v2[fnumPos + 3]};
            ByteBuffer tmpBuf = ByteBuffer.wrap(tmpByte);
            int realAddr = tmpBuf.getInt();
            realAddr += mmPos;

            if(realAddr > -1 && realAddr < length - 8){
                tmpByte[0] = v2[realAddr];
                tmpByte[1] = v2[realAddr + 1];
                tmpByte[2] = v2[realAddr + 2];
                tmpByte[3] = v2[realAddr + 3];
                tmpBuf = ByteBuffer.wrap(tmpByte);
                int molecule = tmpBuf.getInt();
                realAddr += 4;
                tmpByte[0] = v2[realAddr];
                tmpByte[1] = v2[realAddr + 1];
                tmpByte[2] = v2[realAddr + 2];
                tmpByte[3] = v2[realAddr + 3];
                tmpBuf = ByteBuffer.wrap(tmpByte);
                int denominator = tmpBuf.getInt();

                // Float division means a zero denominator yields infinity or NaN rather than an
                // exception.
                IFD_FNumber = (float)molecule / (float)denominator;
                show_IFD_FNumber = true;
            }
        }
    }
    /**
     * Reads the two bytes at the start of the value field, where a big-endian 16-bit value sits
     * inline in the entry.
     */
    private void setISOSpeedRatings(byte[] v1, byte[] v2, int exifPos){
        int length = v2.length;

        int isoPos = 0;
        for (int i=(exifPos+4); i<(length - 1); i++) {
            if( v1[0] == v2[i] && v1[1] == v2[i+1] ) {
                isoPos = i;
                break;
            }
        }
        if(isoPos != 0){
            isoPos += 8;
            if(!inRange(v2, isoPos, 2)) return;
            byte[] tmpByte = {v2[isoPos], v2[isoPos + 1]};
            ByteBuffer tmpBuf = ByteBuffer.wrap(tmpByte);
            IFD_ISOSpeedRatings = tmpBuf.getShort();
            show_IFD_ISOSpeedRatings = true;
        }
    }
    /**
     * Same rational read as setFNumber: 4300 over 1000 gives 4.3, which getInfoMsg prints in mm.
     */
    private void setFocalLength(byte[] v1, byte[] v2, int exifPos, int mmPos){
        int length = v2.length;

        int focalPos = 0;
        for (int i=(exifPos+4); i<(length - 1); i++) {
            if( v1[0] == v2[i] && v1[1] == v2[i+1] ) {
                focalPos = i;
                break;
            }
        }

        if(focalPos != 0){
            focalPos += 8;
            if(!inRange(v2, focalPos, 4)) return;
            byte[] tmpByte = {v2[focalPos], v2[focalPos + 1], v2[focalPos + 2], v2[focalPos + 3]};
            ByteBuffer tmpBuf = ByteBuffer.wrap(tmpByte);
            int realAddr = tmpBuf.getInt();
            realAddr += mmPos;

            if(realAddr > -1 && realAddr < length - 8){
                tmpByte[0] = v2[realAddr];
                tmpByte[1] = v2[realAddr + 1];
                tmpByte[2] = v2[realAddr + 2];
                tmpByte[3] = v2[realAddr + 3];
                tmpBuf = ByteBuffer.wrap(tmpByte);
                int molecule = tmpBuf.getInt();
                realAddr += 4;
                tmpByte[0] = v2[realAddr];
                tmpByte[1] = v2[realAddr + 1];
                tmpByte[2] = v2[realAddr + 2];
                tmpByte[3] = v2[realAddr + 3];
                tmpBuf = ByteBuffer.wrap(tmpByte);
                int denominator = tmpBuf.getInt();

                IFD_FocalLength = (float)molecule / (float)denominator;
                show_IFD_FocalLength = true;
            }
        }
    }

    /**
     * Follows the GPS tag's offset, plus mmPos, to the GPS IFD and reads its two-byte entry count.
     * Returns the index of that count when it equals 6, and -1 in every other case.
     */
    private int SearchGPS(byte[] v1, byte[] v2, int exifPos, int mmPos){
        int x = -1;
        int length = v2.length;

        int gpsPos = 0;
        for (int i=(exifPos+4); i<(length - 1); i++) {
            if( v1[0] == v2[i] && v1[1] == v2[i+1] ) {
                gpsPos = i;
                break;
            }
        }

        if(gpsPos != 0){
            gpsPos += 8;
            if(!inRange(v2, gpsPos, 4)) return x;
            byte[] tmpByte = {v2[gpsPos], v2[gpsPos + 1], v2[gpsPos + 2], v2[gpsPos + 3]};
            ByteBuffer tmpBuf = ByteBuffer.wrap(tmpByte);
            gpsPos = tmpBuf.getInt();
            gpsPos += mmPos;
            if(gpsPos > -1 && gpsPos < length - 2){
                byte[] tmpGPSSample = {v2[gpsPos], v2[gpsPos+1]};
                ByteBuffer tmpGPSBuf = ByteBuffer.wrap(tmpGPSSample);
                short gpsEntry = tmpGPSBuf.getShort();
                if(gpsEntry == 6) x = gpsPos;
            }
        }
        return x;
    }
    /**
     * Walks the GPS IFD as consecutive 12-byte entries whose tags must be 1, 2, 3 and 4 in that
     * order. The first and third entries carry a reference letter inline, and the second and
     * fourth carry an offset to three rationals. Any entry out of place or out of range returns
     * false, but values stored before that point, such as the latitude, stay stored and shown.
     */
    private boolean setGPS(byte[] v2, int gpsPos, int mmPos){
        boolean havegps = false;
        int length = v2.length;
        // skip the IFD entry count
        gpsPos += 2;
        if(!inRange(v2, gpsPos, 2)) return false;
        if(v2[gpsPos] == 0 && 1 == v2[gpsPos+1]) {
            // Skip the 2-byte tag, the 2-byte type and the 4-byte count to reach the value field,
            // whose first byte is the reference letter.
            gpsPos += (2+6);
            if(!inRange(v2, gpsPos, 1)) return false;
            char flag_latitude;
            if (78 == v2[gpsPos]) {// north latitude
                flag_latitude = 'N';
            } else if (83 == v2[gpsPos]){ // south latitude
                flag_latitude = 'S';
            } else {
                return false;
            }
            // Advance past the 4-byte value field to the next entry's tag.
            gpsPos += 4;
            if(!inRange(v2, gpsPos, 2)) return false;
            if(v2[gpsPos] == 0 && 2 == v2[gpsPos+1]){
                gpsPos += (2+6);
                if(!inRange(v2, gpsPos, 4)) return false;
                byte[] tmpBuf = {v2[gpsPos], v2[gpsPos+1], v2[gpsPos+2], v2[gpsPos+3]};
                ByteBuffer tmpBuf2 = ByteBuffer.wrap(tmpBuf);
                int hourAddr = tmpBuf2.getInt();
                hourAddr += mmPos;

                // 24 bytes are needed for three 8-byte rationals, read in order into GPSHour,
                // GPSMinute and GPSSecond.
                if(hourAddr > -1 && hourAddr < length - 24){
                    tmpBuf[0] = v2[hourAddr];
                    tmpBuf[1] = v2[hourAddr + 1];
                    tmpBuf[2] = v2[hourAddr + 2];
                    tmpBuf[3] = v2[hourAddr + 3];
                    tmpBuf2 = ByteBuffer.wrap(tmpBuf);
                    int molecule = tmpBuf2.getInt();
                    hourAddr += 4;
                    tmpBuf[0] = v2[hourAddr];
                    tmpBuf[1] = v2[hourAddr + 1];
                    tmpBuf[2] = v2[hourAddr + 2];
                    tmpBuf[3] = v2[hourAddr + 3];
                    tmpBuf2 = ByteBuffer.wrap(tmpBuf);
                    int denominator = tmpBuf2.getInt();
                    float GPSHour = (float)molecule / (float)denominator;
                    hourAddr += 4;

                    tmpBuf[0] = v2[hourAddr];
                    tmpBuf[1] = v2[hourAddr + 1];
                    tmpBuf[2] = v2[hourAddr + 2];
                    tmpBuf[3] = v2[hourAddr + 3];
                    tmpBuf2 = ByteBuffer.wrap(tmpBuf);
                    molecule = tmpBuf2.getInt();
                    hourAddr += 4;

                    tmpBuf[0] = v2[hourAddr];
                    tmpBuf[1] = v2[hourAddr + 1];
                    tmpBuf[2] = v2[hourAddr + 2];
                    tmpBuf[3] = v2[hourAddr + 3];
                    tmpBuf2 = ByteBuffer.wrap(tmpBuf);
                    denominator = tmpBuf2.getInt();
                    float GPSMinute = (float)molecule / (float)denominator;

                    hourAddr += 4;

                    tmpBuf[0] = v2[hourAddr];
                    tmpBuf[1] = v2[hourAddr + 1];
                    tmpBuf[2] = v2[hourAddr + 2];
                    tmpBuf[3] = v2[hourAddr + 3];
                    tmpBuf2 = ByteBuffer.wrap(tmpBuf);
                    molecule = tmpBuf2.getInt();
                    hourAddr += 4;
                    tmpBuf[0] = v2[hourAddr];
                    tmpBuf[1] = v2[hourAddr + 1];
                    tmpBuf[2] = v2[hourAddr + 2];
                    tmpBuf[3] = v2[hourAddr + 3];
                    tmpBuf2 = ByteBuffer.wrap(tmpBuf);
                    denominator = tmpBuf2.getInt();
                    float GPSSecond = (float)molecule / (float)denominator;

                    if(flag_latitude == 'N'){
                        // Example: 35/1, 30/1 and 36/1 give ((36/60)+30)/60+35 = 35.51.
                        IFD_GPSLatitude = ((GPSSecond / 60) + GPSMinute) / 60 + GPSHour;
                    }else {
                        IFD_GPSLatitude = -(((GPSSecond / 60) + GPSMinute) / 60 + GPSHour);
                    }
                    show_IFD_GPSLatitude = true;
                }

                // Runs even when the latitude offset was out of range, so the longitude can still
                // be read.
                gpsPos += 4;
                if(!inRange(v2, gpsPos, 2)) return false;
                if(v2[gpsPos] == 0 && 3 == v2[gpsPos+1]){
                    gpsPos += (2+6);
                    if(!inRange(v2, gpsPos, 1)) return false;
                    char flag_longitude;
                    if (69 == v2[gpsPos]) {// east longitude
                        flag_longitude = 'E';
                    } else if (87 == v2[gpsPos]){// west longitude
                        flag_longitude = 'W';
                    } else {
                        return false;
                    }
                    gpsPos += 4;
                    if(!inRange(v2, gpsPos, 2)) return false;
                    // The fourth entry's value is an offset, plus mmPos, to the longitude's three
                    // rationals, laid out the same way as the latitude's.
                    if(v2[gpsPos] == 0 && 4 == v2[gpsPos+1]) {
                        gpsPos += (2 + 6);
                        if(!inRange(v2, gpsPos, 4)) return false;
                        tmpBuf = new byte[]{v2[gpsPos], v2[gpsPos + 1], v2[gpsPos + 2], v2[gpsPos + 3]};
                        tmpBuf2 = ByteBuffer.wrap(tmpBuf);
                        hourAddr = tmpBuf2.getInt();
                        hourAddr += mmPos;

                        if (hourAddr > -1 && hourAddr < length - 24) {
                            tmpBuf[0] = v2[hourAddr];
                            tmpBuf[1] = v2[hourAddr + 1];
                            tmpBuf[2] = v2[hourAddr + 2];
                            tmpBuf[3] = v2[hourAddr + 3];
                            tmpBuf2 = ByteBuffer.wrap(tmpBuf);
                            int molecule = tmpBuf2.getInt();
                            hourAddr += 4;
                            tmpBuf[0] = v2[hourAddr];
                            tmpBuf[1] = v2[hourAddr + 1];
                            tmpBuf[2] = v2[hourAddr + 2];
                            tmpBuf[3] = v2[hourAddr + 3];
                            tmpBuf2 = ByteBuffer.wrap(tmpBuf);
                            int denominator = tmpBuf2.getInt();
                            float GPSHour = (float)molecule / (float)denominator;

                            hourAddr += 4;
                            tmpBuf[0] = v2[hourAddr];
                            tmpBuf[1] = v2[hourAddr + 1];
                            tmpBuf[2] = v2[hourAddr + 2];
                            tmpBuf[3] = v2[hourAddr + 3];
                            tmpBuf2 = ByteBuffer.wrap(tmpBuf);
                            molecule = tmpBuf2.getInt();
                            hourAddr += 4;
                            tmpBuf[0] = v2[hourAddr];
                            tmpBuf[1] = v2[hourAddr + 1];
                            tmpBuf[2] = v2[hourAddr + 2];
                            tmpBuf[3] = v2[hourAddr + 3];
                            tmpBuf2 = ByteBuffer.wrap(tmpBuf);
                            denominator = tmpBuf2.getInt();
                            float GPSMinute = (float)molecule / (float)denominator;

                            hourAddr += 4;
                            tmpBuf[0] = v2[hourAddr];
                            tmpBuf[1] = v2[hourAddr + 1];
                            tmpBuf[2] = v2[hourAddr + 2];
                            tmpBuf[3] = v2[hourAddr + 3];
                            tmpBuf2 = ByteBuffer.wrap(tmpBuf);
                            molecule = tmpBuf2.getInt();
                            hourAddr += 4;
                            tmpBuf[0] = v2[hourAddr];
                            tmpBuf[1] = v2[hourAddr + 1];
                            tmpBuf[2] = v2[hourAddr + 2];
                            tmpBuf[3] = v2[hourAddr + 3];
                            tmpBuf2 = ByteBuffer.wrap(tmpBuf);
                            denominator = tmpBuf2.getInt();
                            float GPSSecond = (float)molecule / (float)denominator;

                            if(flag_longitude == 'E'){
                                // Same combination as the latitude: seconds over 60 plus minutes,
                                // over 60, plus GPSHour.
                                IFD_GPSLongitude = ((GPSSecond / 60) + GPSMinute) / 60 + GPSHour;
                            }else {
                                IFD_GPSLongitude = -(((GPSSecond / 60) + GPSMinute) / 60 + GPSHour);
                            }
                            show_IFD_GPSLongitude = true;
                        }
                        // Set once the fourth tag matches, whether or not its rationals were in
                        // range.
                        havegps = true;
                    }
                }
            }
        }
        return havegps;
    }

    /**
     * Formats in the device's default time zone.
     */
    private void setVideoCDT(File fp){
        Date lastModDate = new Date(fp.lastModified());
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        IFD_VideoCDT = sdFormat.format(lastModDate);
        show_IFD_VideoCDT = true;
    }
    /**
     * c is set to UTC only to build the 1904 base. sdFormat keeps the default time zone, so the
     * printed times are local. A stored value of 3600 means 1904-01-01 01:00 UTC.
     */
    private void setVideoDT(byte[] v2, int tkhdPos){
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(1904, Calendar.JANUARY, 1);
        long initTM = c.getTimeInMillis();

        // Skip the box type and the version/flags word to reach the 32-bit creation time, with the
        // modification time 4 bytes later. Both are unsigned and count seconds from the epoch held
        // in initTM, 1904-01-01 00:00 UTC. A value of 0 is left unshown.
        tkhdPos += 8;
        if(!inRange(v2, tkhdPos, 4)) return;
        byte[] tmpByte = {v2[tkhdPos], v2[tkhdPos + 1], v2[tkhdPos + 2], v2[tkhdPos + 3]};
        ByteBuffer tmpBuf = ByteBuffer.wrap(tmpByte);
        // The mask reads the field as unsigned. Without it, counts past 2^31 seconds, which is any
        // date after early 1972, would come out negative.
        long tkhdCDT = tmpBuf.getInt() & 0xFFFFFFFFL;
        if(tkhdCDT > 0){
            c.setTimeInMillis(initTM + tkhdCDT * 1000);
            IFD_TkhdVideoCDT = sdFormat.format(c.getTime());
            show_IFD_TkhdVideoCDT = true;
        }

        tkhdPos += 4;
        if(!inRange(v2, tkhdPos, 4)) return;
        byte[] tmpByte2 = {v2[tkhdPos], v2[tkhdPos + 1], v2[tkhdPos + 2], v2[tkhdPos + 3]};
        ByteBuffer tmpBuf2 = ByteBuffer.wrap(tmpByte2);
        long tkhdMDT = tmpBuf2.getInt() & 0xFFFFFFFFL;
        if(tkhdMDT > 0){
            c.setTimeInMillis(initTM + tkhdMDT * 1000);
            IFD_TkhdVideoMDT = sdFormat.format(c.getTime());
            show_IFD_TkhdVideoMDT = true;
        }
    }
    /**
     * Width sits 80 bytes after the tkhd name and height 4 bytes after that, each as 16.16 fixed
     * point. Reading only the first two bytes keeps the integer part, so 07 80 00 00 gives 1920. A
     * zero integer part leaves that value unshown.
     */
    private void setVideoWH(byte[] v2, int tkhdPos){
        tkhdPos += 80;
        if(!inRange(v2, tkhdPos, 2)) return;
        if(v2[tkhdPos] != 0 || v2[tkhdPos + 1] != 0){
            byte[] tmpByte = {v2[tkhdPos], v2[tkhdPos + 1]};
            ByteBuffer tmpBuf = ByteBuffer.wrap(tmpByte);
            short tw = tmpBuf.getShort();
            IFD_TkhdVideoWidth = tw;
            show_IFD_TkhdVideoWidth = true;
        }
        tkhdPos += 4;
        if(!inRange(v2, tkhdPos, 2)) return;
        if(v2[tkhdPos] != 0 || v2[tkhdPos + 1] != 0){
            byte[] tmpByte2 = {v2[tkhdPos], v2[tkhdPos + 1]};
            ByteBuffer tmpBuf2 = ByteBuffer.wrap(tmpByte2);
            short th = tmpBuf2.getShort();
            IFD_TkhdVideoHeight = th;
            show_IFD_TkhdVideoHeight = true;
        }
    }
    /**
     * Timescale lies 16 bytes past the mvhd name, after the version/flags and two 32-bit dates,
     * with the duration right after it. Example: 5400000 over 1000 gives 5400 s, printed as 1h 30m
     * 0s.
     */
    private void setVideoPT(byte[] v2, int mvhdPos){
        mvhdPos += 16;
        if(!inRange(v2, mvhdPos, 8)) return;
        byte[] tmpByte = {v2[mvhdPos], v2[mvhdPos + 1], v2[mvhdPos + 2], v2[mvhdPos + 3]};
        ByteBuffer tmpBuf = ByteBuffer.wrap(tmpByte);
        float timescale = tmpBuf.getInt();
        mvhdPos += 4;
        byte[] tmpByte2 = {v2[mvhdPos], v2[mvhdPos + 1], v2[mvhdPos + 2], v2[mvhdPos + 3]};
        ByteBuffer tmpBuf2 = ByteBuffer.wrap(tmpByte2);
        float duration = tmpBuf2.getInt();
        // A zero or negative duration or timescale leaves both the number and the text unset.
        if(duration > 0 && timescale > 0) {
            int playtime = new BigDecimal(duration / timescale).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            IFD_MvhdVideoPlayTime = playtime;
            float tmp1, tmp2;
            // Picks the largest unit that fits. A day or more gives d h m s, an hour or more gives
            // h m s, a minute or more gives m s, and anything shorter gives s alone. 90061 s
            // becomes 1d 1h 1m 1s.
            tmp1 = (float)playtime / 86400;
            if(tmp1 >= 1){
                IFD_MvhdVideoPlayTimeMsg += playtime / 86400 + "d ";
                playtime = playtime % 86400;
                IFD_MvhdVideoPlayTimeMsg += playtime / 3600 + "h ";
                playtime = playtime % 3600;
                IFD_MvhdVideoPlayTimeMsg += playtime / 60 + "m ";
                IFD_MvhdVideoPlayTimeMsg += playtime % 60 + "s";
            }else{
                tmp1 = (float)playtime / 3600;
                if(tmp1 >= 1){
                    IFD_MvhdVideoPlayTimeMsg += playtime / 3600 + "h ";
                    playtime = playtime % 3600;
                    IFD_MvhdVideoPlayTimeMsg += playtime / 60 + "m ";
                    IFD_MvhdVideoPlayTimeMsg += playtime % 60 + "s";
                }else{
                    tmp2 = (float)playtime / 60;
                    if(tmp2 >= 1){
                        IFD_MvhdVideoPlayTimeMsg += playtime / 60 + "m ";
                        IFD_MvhdVideoPlayTimeMsg += playtime % 60 + "s";
                    }else{
                        IFD_MvhdVideoPlayTimeMsg += playtime + "s";
                    }
                }
            }
            show_IFD_MvhdVideoPlayTime = true;
        }
    }
    /**
     * sttsPos points at the box size. The entry count sits 12 bytes in, after the size, name and
     * version/flags, and the 8-byte entries (count, delta) start at 16.
     */
    private void setVideoFps(byte[] v2, int sttsPos){
        if(!inRange(v2, sttsPos, 16)) return;
        byte[] tmpByte = {v2[sttsPos], v2[sttsPos + 1], v2[sttsPos + 2], v2[sttsPos + 3]};
        ByteBuffer tmpBuf = ByteBuffer.wrap(tmpByte);
        int boxLen = tmpBuf.getInt();

        byte[] tmpByte2 = {v2[sttsPos + 12], v2[sttsPos + 13], v2[sttsPos + 14], v2[sttsPos + 15]};
        ByteBuffer tmpBuf2 = ByteBuffer.wrap(tmpByte2);
        int SampleCount = tmpBuf2.getInt();

        // The box is accepted only when its size fits the entry count exactly and every entry lies
        // inside the buffer; for example, boxLen 24 means one entry. The last test also bounds
        // SampleCount*8 so that endPos cannot overflow.
        if(boxLen > 16 && SampleCount > 0 && (boxLen-16)/8 == SampleCount
                && SampleCount <= (v2.length - sttsPos - 16) / 8){
            int maxFps = 0;

            sttsPos += 16;
            int endPos = sttsPos + (SampleCount * 8);

            while(sttsPos < endPos){
                byte[] tmpByte3 = {v2[sttsPos], v2[sttsPos + 1], v2[sttsPos + 2], v2[sttsPos + 3]};
                ByteBuffer tmpBuf3 = ByteBuffer.wrap(tmpByte3);
                int counts = tmpBuf3.getInt();

                byte[] tmpByte4 = {v2[sttsPos + 4], v2[sttsPos + 5], v2[sttsPos + 6], v2[sttsPos + 7]};
                ByteBuffer tmpBuf4 = ByteBuffer.wrap(tmpByte4);
                int delta = tmpBuf4.getInt();

                if(delta != 0) {
                    // Each entry's rate is 1000 divided by delta/counts, rounded half up: counts 1
                    // and delta 33 give 30.3, which becomes 30. Entries with a zero delta are
                    // skipped.
                    int tmpFps = new BigDecimal(1000 / ( (float)delta / counts )).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    if(tmpFps > maxFps) maxFps = tmpFps;
                }

                sttsPos += 8;
            }
            IFD_SttsVideoMaxFps = maxFps;

            // The flag is also cleared explicitly, so a maximum outside 1..60 stays stored but
            // unshown.
            if(IFD_SttsVideoMaxFps >= 1 && IFD_SttsVideoMaxFps <= 60){
                show_IFD_SttsVideoMaxFps = true;
            }else{
                show_IFD_SttsVideoMaxFps = false;
            }
        }
    }

    /**
     * Turns each byte into two uppercase hex digits plus one separator char. The separator placed
     * after every 16th byte differs from the one used elsewhere.
     */
    public String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 3];
        for (int j = 0; j < bytes.length; j++) {
            // Masking to 0..255 keeps a negative byte from producing a negative hexArray index.
            int v = bytes[j] & 0xFF;
            hexChars[j * 3] = hexArray[v >>> 4];
            hexChars[j * 3 + 1] = hexArray[v & 0x0F];
            if(j % 16 == 15) {
                hexChars[j * 3 + 2] = 10;
            }else{
                hexChars[j * 3 + 2] = 32;
            }
        }
        return new String(hexChars);
    }

    /**
     * Any mode other than 0 returns false. Width/height and latitude/longitude count only as
     * pairs, matching what getInfoMsg prints.
     */
    private boolean checkInfo(int fMode){
        boolean has_something = false;
        if(fMode == 0) {
            if (show_IFD_DateTimeOriginal ||
                    (show_IFD_ExifImageWidth && show_IFD_ExifImageHeight) ||
                    show_IFD_ExposureTime ||
                    show_IFD_FNumber ||
                    show_IFD_ISOSpeedRatings ||
                    show_IFD_FocalLength ||
                    (show_IFD_GPSLatitude && show_IFD_GPSLongitude))
                has_something = true;
        }
        return has_something;
    }
    /**
     * Fallback read through ExifInterface, run only when the byte parser showed nothing. It sets
     * each field whose attribute is present and never touches the capture date.
     */
    private void setPhotoInfo2(String fPath){
        try {
            ExifInterface exifRead = new ExifInterface(fPath);
            String FImageWidth = exifRead.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            String FImageLength = exifRead.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            String FExposureTime = exifRead.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
            String FFNumber = exifRead.getAttribute(ExifInterface.TAG_F_NUMBER);
            String FISOSpeedRatings = exifRead.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
            String FFocalLength = exifRead.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
            float[] FGPS_LatLon = new float[2];

            if(FImageWidth != null) {
                IFD_ExifImageWidth = Integer.parseInt(FImageWidth);
                show_IFD_ExifImageWidth = true;
            }
            if(FImageLength != null) {
                IFD_ExifImageHeight = Integer.parseInt(FImageLength);
                show_IFD_ExifImageHeight = true;
            }
            if(FExposureTime != null) {
                IFD_ExposureTimeM = 1;
                // The attribute is a decimal number of seconds, turned into 1/N by truncating 1/t.
                // Three truncated results are then moved up: 0.0667 s gives 14.99, which truncates
                // to 14 and is stored as 15.
                int tmpExpTime = (int)(1 / Float.parseFloat(FExposureTime));
                if(tmpExpTime == 5){
                    tmpExpTime = 6;
                }else if(tmpExpTime == 14){
                    tmpExpTime = 15;
                }else if(tmpExpTime == 58){
                    tmpExpTime = 60;
                }
                IFD_ExposureTimeD = tmpExpTime;
                show_IFD_ExposureTime = true;
            }
            if(FFNumber != null) {
                IFD_FNumber = Float.parseFloat(FFNumber);
                show_IFD_FNumber = true;
            }
            if(FISOSpeedRatings != null) {
                IFD_ISOSpeedRatings = Integer.parseInt(FISOSpeedRatings);
                show_IFD_ISOSpeedRatings = true;
            }
            // Only rational text such as 430/100 is accepted, giving 4.3. A plain decimal leaves
            // the focal length unshown.
            if(FFocalLength != null && FFocalLength.contains("/")) {
                String[] FFocalLen = FFocalLength.split("/");
                IFD_FocalLength = (Float.parseFloat(FFocalLen[0])) / (Float.parseFloat(FFocalLen[1]));
                show_IFD_FocalLength = true;
            }
            // getLatLong fills the array with signed latitude then longitude, and returns false
            // when the file has no usable GPS data.
            if(exifRead.getLatLong(FGPS_LatLon)){
                IFD_GPSLatitude = FGPS_LatLon[0];
                IFD_GPSLongitude = FGPS_LatLon[1];
                show_IFD_GPSLatitude = true;
                show_IFD_GPSLongitude = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one line per shown value in a fixed order: photo fields for mode 0 and video fields
     * for any other mode. Dates need at least 19 characters, the length of the yyyy/MM/dd HH:mm:ss
     * form, and the two GPS lines count as a single message. When nothing is counted, the result
     * is replaced by the fixed no-information text.
     */
    public String getInfoMsg(int fMode){
        String displayMsg = "";
        int numMsg = 0;
        if(fMode == 0) {
            if (show_IFD_DateTimeOriginal && IFD_DateTimeOriginal.length() >= 19) {
                displayMsg += "DateTimeOriginal: " + IFD_DateTimeOriginal + "\n";
                numMsg++;
            }
            if (show_IFD_ExifImageWidth && show_IFD_ExifImageHeight) {
                displayMsg += "Resolution: " + IFD_ExifImageWidth + "x" + IFD_ExifImageHeight + "\n";
                numMsg++;
            }
            if (show_IFD_ExposureTime) {
                displayMsg += "ExposureTime: " + IFD_ExposureTimeM + "/" + IFD_ExposureTimeD + " s\n";
                numMsg++;
            }
            if (show_IFD_FNumber) {
                displayMsg += "FNumber: " + IFD_FNumber + "\n";
                numMsg++;
            }
            if (show_IFD_ISOSpeedRatings) {
                displayMsg += "ISOSpeedRatings: ISO-" + IFD_ISOSpeedRatings + "\n";
                numMsg++;
            }
            if (show_IFD_FocalLength) {
                displayMsg += "FocalLength: " + IFD_FocalLength + " mm\n";
                numMsg++;
            }
            if (show_IFD_GPSLatitude && show_IFD_GPSLongitude) {
                displayMsg += "GPS Latitude: " + IFD_GPSLatitude + "\n";
                displayMsg += "GPS Longitude: " + IFD_GPSLongitude + "\n";
                numMsg++;
            }
        }else{
            if (show_IFD_VideoCDT && IFD_VideoCDT.length() >= 19) {
                displayMsg += "DateTimeFileCreation: \n    " + IFD_VideoCDT + "\n";
                numMsg++;
            }
            if (show_IFD_TkhdVideoCDT && IFD_TkhdVideoCDT.length() >= 19) {
                displayMsg += "DateTimePhotography: \n    " + IFD_TkhdVideoCDT + "\n";
                numMsg++;
            }
            if (show_IFD_TkhdVideoMDT && IFD_TkhdVideoMDT.length() >= 19) {
                displayMsg += "DateTimeModification: \n    " + IFD_TkhdVideoMDT + "\n";
                numMsg++;
            }
            if (show_IFD_TkhdVideoWidth && show_IFD_TkhdVideoHeight) {
                displayMsg += "Resolution: " + IFD_TkhdVideoWidth + "x" + IFD_TkhdVideoHeight + "\n";
                numMsg++;
            }
            if (show_IFD_MvhdVideoPlayTime) {
                displayMsg += "Duration: " + IFD_MvhdVideoPlayTimeMsg + "\n";
                numMsg++;
            }
            if (show_IFD_SttsVideoMaxFps) {
                displayMsg += "FPS: " + IFD_SttsVideoMaxFps + "\n";
                numMsg++;
            }
        }
        if(numMsg == 0)
            displayMsg = "No any infomation can show.";
        return displayMsg;
    }

    /**
     * Feeds the leading photo bytes to ImageMetadataReader and walks every XMP property of every
     * XMP directory, matching property paths by substring to fill the panorama fields. Any
     * exception, including a value that does not parse as an integer, is logged and ends the walk.
     * hasCroppedArea then stays false and any fields already set keep their values.
     */
    private void xmpParse(byte[] hInfo){
        try {
            InputStream is = new ByteArrayInputStream(hInfo);
            Metadata metadata = ImageMetadataReader.readMetadata(is);

            String path=null;

            for (XmpDirectory directory : metadata.getDirectoriesOfType(XmpDirectory.class)) {
                XMPMeta xmpMeta = directory.getXMPMeta();
                XMPIterator itr = xmpMeta.iterator();

                while (itr.hasNext()) {
                    XMPPropertyInfo prop = (XMPPropertyInfo) itr.next();
                    // Properties without a path are skipped. The else-if chain means each property
                    // fills at most one field.
                    if (prop.getPath() != null) {
                        path=prop.getPath();
                        if(path.contains("FullPanoWidthPixels")){
                            FullPanoWidthPixels = Integer.parseInt(prop.getValue());
                        }else if(path.contains("FullPanoHeightPixels")){
                            FullPanoHeightPixels = Integer.parseInt(prop.getValue());
                        }else if(path.contains("CroppedAreaImageWidthPixels")){
                            CroppedAreaImageWidthPixels = Integer.parseInt(prop.getValue());
                        }else if(path.contains("CroppedAreaImageHeightPixels")){
                            CroppedAreaImageHeightPixels = Integer.parseInt(prop.getValue());
                        }else if(path.contains("CroppedAreaLeftPixels")){
                            CroppedAreaLeftPixels = Integer.parseInt(prop.getValue());
                        }else if(path.contains("CroppedAreaTopPixels")){
                            CroppedAreaTopPixels = Integer.parseInt(prop.getValue());
                        }
                    }
                }
            }
            // Without XMP all six fields are 0, so the sizes match and no crop is flagged. A full
            // 8000x4000 with a cropped 8000x3000 sets the flag.
            if(FullPanoWidthPixels != CroppedAreaImageWidthPixels || FullPanoHeightPixels != CroppedAreaImageHeightPixels) hasCroppedArea = true;
        } catch (Exception e) {
            Log.e("HeaderInfo", "xmpSample Exception", e);
        }
    }
}
