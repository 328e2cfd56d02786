/*
 * Holds one set of camera, capture and network settings in plain fields and converts them between
 * three forms: a 160-byte block built by getBytes and read back by Bytes2Data, text values applied
 * one at a time by setValue, and a file of "Name: value" lines under /mnt/sdcard/US360 written by
 * WriteUS360DataBin and loaded by ReadUS360DataBin. All of these walk the settings in the same
 * order, so setValue index N, line N of the file and the Nth setting in the byte block refer to
 * the same field, and a new setting has to be added to each of them at the same position. The
 * setters for MediaPort, DrivingRecord, WifiChannel, ExposureFreq, FanControl, Sharpness and
 * UserCtrl30Fps replace out-of-range input with a default, and both loaders route those fields
 * through the setters while the other fields are stored as given.
 */
package com.velrolia;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The field initializers are the defaults: they stay in effect until Bytes2Data, setValue or
 * ReadUS360DataBin overwrites them, and they are what ReadUS360DataBin writes out when the
 * settings file does not exist yet.
 */
public class DataBin {
	static final String TAG = "DataBin";
	
	int Version = 161108;						 //4
    int DemoMode = 1;							//4
    int CamPositionMode = 0;					//4
    int PlayMode = 1;							//4
    int ResoultMode = 4;						//4
    int EVValue = -2;                           //4
    int MFValue = -9;                       	//4
    int MF2Value = -9;                          //4
    int ISOValue = -1;                          //4
    int ExposureValue = -1;                     //4
    int WBMode = 0;                             //4
    int CaptureMode = 0;						//4
    int CaptureCnt = 0;							//4
    int CaptureSpaceTime = 160;                 //4
    int SelfTimer = 0;							//4
    int TimeLapseMode = 0;						//4
    int SaveToSel = 1;							//4
    int WifiDisableTime = 120;					//4
    int EthernetMode = 0;						//4
    
    /**
     * Each address is kept as four signed bytes in dotted order; parts from 128 to 255 are stored
     * as negative bytes and the string getters mask them back with 0xff. This class fills these
     * arrays in place and never replaces them, so getBytes and Bytes2Data can always copy exactly
     * four bytes each.
     */
    byte[] EthernetIP = new byte[4];			//4
    byte[] EthernetMask = new byte[4];			//4
    byte[] EthernetGateWay = new byte[4];		//4
    byte[] EthernetDNS = new byte[4];			//4

    int MediaPort = 8555;						//4
    int DrivingRecord = 0;						//4
    /**
     * Fixed 16 bytes that start as all zeros; setUS360Version copies encoded text into it from
     * index 0, and getBytes and Bytes2Data move all 16 bytes as one block.
     */
    byte[] US360Versin = new byte[16];			//16 // 保存的软件版本号
    int WifiChannel = 6;						//4
    int ExposureFreq = 60;                      //4
    int FanControl = 2;                         //4
    int Sharpness = 8;                          //4
    int UserCtrl30Fps = 0;                      //4
    int CameraMode = 0;                         //4
    int ColorSTMode = 2;                        //4
    int AutoGlobalPhiAdjMode = 0;               //4
    
    /**
     * Size of the block that getBytes allocates. The fields it writes take 148 bytes (19 ints,
     * four 4-byte addresses, two ints, 16 version bytes, then 8 ints), so the last 12 bytes stay
     * zero.
     */
    static final int totalLength = 160;
	
	public void setVersion(int Version) {
        this.Version = Version;
    }
	
	public void setDemoMode(int DemoMode) {
        this.DemoMode = DemoMode;
    }
	
	public void setCamPositionMode(int CamPositionMode) {
        this.CamPositionMode = CamPositionMode;
    }
	
	public void setPlayMode(int PlayMode) {
        this.PlayMode = PlayMode;
    }
	
	public void setResoultMode(int ResoultMode) {
        this.ResoultMode = ResoultMode;
    }
	
    public void setEVValue(int EVValue) {
        this.EVValue = EVValue;
    }
    
    public void setMFValue(int MFValue) {
        this.MFValue = MFValue;
    }
    
    public void setMF2Value(int MF2Value) {
        this.MF2Value = MF2Value;
    }
    
    public void setISOValue(int ISOValue) {
        this.ISOValue = ISOValue;
    }

    public void setExposureValue(int ExposureValue) {
        this.ExposureValue = ExposureValue;
    }

    public void setWBMode(int WBMode) {
        this.WBMode = WBMode;
    }
    
    public void setCaptureMode(int CaptureMode) {
        this.CaptureMode = CaptureMode;
    }
    
    public void setCaptureCnt(int CaptureCnt) {
        this.CaptureCnt = CaptureCnt;
    }

    public void setCaptureSpaceTime(int CaptureSpaceTime) {
        this.CaptureSpaceTime = CaptureSpaceTime;
    }

    public void setSelfTimer(int SelfTimer) {
        this.SelfTimer = SelfTimer;
    }
    
    public void setTimeLapseMode(int TimeLapseMode) {
        this.TimeLapseMode = TimeLapseMode;
    }
    
    public void setSaveToSel(int SaveToSel) {
        this.SaveToSel = SaveToSel;
    }

    public void setWifiDisableTime(int wifiDisableTime) {
    	WifiDisableTime = wifiDisableTime;
    }
    
    public void setEthernetMode(int ethernetMode) {
        EthernetMode = ethernetMode;
    }
    
    public void setEthernetIP(String ip) {
    	String[] tokens = ip.split("\\.");
    	int size = tokens.length;
    	if (size == 4) {
    		for (int i = 0; i < size; i++) {
    			int val = 0;
    			try {
    				val = Integer.parseInt(tokens[i]);
    	        }catch (NumberFormatException e){
    	        }
    			// The cast keeps only the low 8 bits: "255" is stored as -1 and read back as 255
    			// by getEthernetIP, while "300" is stored as 44 (300 - 256).
    			EthernetIP[i] = (byte)val;
    		}
    	}else {
    		for (int i = 0; i < 4; i++) {
    			EthernetIP[i] = 0;
    		}
    	}
   }
    /**
     * Same parsing and fallbacks as setEthernetIP, writing into EthernetMask.
     */
    public void setEthernetMask(String mask) {
    	String[] tokens = mask.split("\\.");
    	int size = tokens.length;
    	if (size == 4) {
    		for (int i = 0; i < size; i++) {
    			int val = 0;
    			try {
    				val = Integer.parseInt(tokens[i]);
    	        }catch (NumberFormatException e){
    	        }
    			EthernetMask[i] = (byte)val;
    		}
    	}else {
    		for (int i = 0; i < 4; i++) {
    			EthernetMask[i] = 0;
    		}
    	}
    }
    /**
     * Same parsing and fallbacks as setEthernetIP, writing into EthernetGateWay.
     */
    public void setEthernetGateWay(String gateway) {
    	String[] tokens = gateway.split("\\.");
    	int size = tokens.length;
    	if (size == 4) {
    		for (int i = 0; i < size; i++) {
    			int val = 0;
    			try {
    				val = Integer.parseInt(tokens[i]);
    	        }catch (NumberFormatException e){
    	        }
    			EthernetGateWay[i] = (byte)val;
    		}
    	}else {
    		for (int i = 0; i < 4; i++) {
    			EthernetGateWay[i] = 0;
    		}
    	}
   }
    /**
     * Same parsing and fallbacks as setEthernetIP, writing into EthernetDNS.
     */
    public void setEthernetDNS(String dns) {
    	String[] tokens = dns.split("\\.");
    	int size = tokens.length;
    	if (size == 4) {
    		for (int i = 0; i < size; i++) {
    			int val = 0;
    			try {
    				val = Integer.parseInt(tokens[i]);
    	        }catch (NumberFormatException e){
    	        }
    			EthernetDNS[i] = (byte)val;
    		}
    	}else {
    		for (int i = 0; i < 4; i++) {
    			EthernetDNS[i] = 0;
    		}
    	}
   }
    /**
     * Accepts 1 to 65535. Anything else, such as 0 or 70000, resets the port to 8555 rather than
     * keeping the previous value. Bytes2Data and setValue both go through here, so a port from
     * either source is clamped the same way.
     */
    public void setMediaPort(int port) {
    	if (port > 0 && port <= 65535) {
    		MediaPort = port;
    	}else {
    		MediaPort = 8555;
    	}
    }
    /**
     * Only 0 and 1 are kept; any other value becomes 0.
     */
    public void setDrivingRecord(int record) {
    	if (record >= 0 && record <= 1) {
    		DrivingRecord = record;
    	}else {
    		DrivingRecord = 0;
    	}
    }
    /**
     * Encodes with the platform default charset and copies the bytes into US360Versin from index
     * 0. A string whose encoding is longer than 16 bytes is ignored and leaves the array
     * unchanged; a null string throws NullPointerException.
     */
    public void setUS360Version(String version) {
    	byte[] verBytes = version.getBytes();
    	int length = verBytes.length;
    	if (length <= 16) {
    		System.arraycopy(verBytes, 0, US360Versin, 0, length);
    	}
    }
    /**
     * Channels 1 to 11 are kept. Anything else, including the 0 that setValue passes for
     * unparsable text, becomes 6.
     */
    public void setWifiChannel(int channel) {
    	if (channel >= 1 && channel <= 11) {
    		WifiChannel = channel;
    	}else {
    		WifiChannel = 6;
    	}
    }
    /**
     * Only 50 and 60 are accepted; any other value, such as 55, becomes 60.
     */
    public void setExposureFreq(int freq) {
    	if (freq == 50 || freq == 60) {
    		ExposureFreq = freq;
    	}else {
    		ExposureFreq = 60;
    	}
    }
    
    /**
     * Values 0 to 2 are kept; anything else becomes 2.
     */
    public void setFanControl(int ctrl) {
    	if (ctrl >= 0 && ctrl <= 2) {
    		FanControl = ctrl;
    	}else {
    		FanControl = 2;
    	}
    }
    
    /**
     * Values 0 to 15 are kept. Anything else becomes 0, not the initial 8, so a 16 or -1 from
     * Bytes2Data or setValue leaves Sharpness at 0.
     */
    public void setSharpness(int sharp) {
    	if (sharp >= 0 && sharp <= 15) {
    		Sharpness = sharp;
    	}else {
    		Sharpness = 0;
    	}
    }
    
    /**
     * Only 0 and 1 are kept; any other value becomes 0.
     */
    public void setUserCtrl30Fps(int ctrl) {
    	if (ctrl >= 0 && ctrl <= 1) {
    		UserCtrl30Fps = ctrl;
    	}else {
    		UserCtrl30Fps = 0;
    	}
    }
    
    public void setCameraMode(int CameraMode) {
        this.CameraMode = CameraMode;
    }

    public void setColorSTMode(int ColorSTMode) {
        this.ColorSTMode = ColorSTMode;
    }

    public void setAutoGlobalPhiAdjMode(int AutoGlobalPhiAdjMode) {
        this.AutoGlobalPhiAdjMode = AutoGlobalPhiAdjMode;
    }      
	
	public int getVersion() {
        return Version;
    }
	
    public int getDemoMode() {
        return DemoMode;
    }

    public int getCamPositionMode() {
        return CamPositionMode;
    }
    
    public int getPlayMode() {
        return PlayMode;
    }
    
    public int getResoultMode() {
        return ResoultMode;
    }
    
    public int getEVValue() {
        return EVValue;
    }

    public int getMFValue() {
        return MFValue;
    }

    public int getMF2Value() {
        return MF2Value;
    }

    public int getISOValue() {
        return ISOValue;
    }

    public int getExposureValue() {
        return ExposureValue;
    }

    public int getWBMode() {
        return WBMode;
    }

    public int getCaptureMode() {
        return CaptureMode;
    }
    
    public int getCaptureCnt() {
        return CaptureCnt;
    }

    public int getCaptureSpaceTime() {
        return CaptureSpaceTime;
    }

    public int getSelfTimer() {
        return SelfTimer;
    }
    
    public int getTimeLapseMode() {
        return TimeLapseMode;
    }

    public int getSaveToSel() {
        return SaveToSel;
    }
    
    public int getWifiDisableTime() {
    	return WifiDisableTime;
    }

    public int getEthernetMode() {
        return EthernetMode;
    }

    public String getEthernetIP() {
    	int b2int = 0;
    	b2int = EthernetIP[0] & 0xff;
    	String ret = String.valueOf(b2int) + ".";
    	b2int = EthernetIP[1] & 0xff;
    	ret += String.valueOf(b2int) + ".";
    	b2int = EthernetIP[2] & 0xff;
    	ret += String.valueOf(b2int) + ".";
    	b2int = EthernetIP[3] & 0xff;
    	ret += String.valueOf(b2int);
    	return ret;
    }
    
    /**
     * Same conversion as getEthernetIP, applied to the mask bytes.
     */
    public String getEthernetMask() {
    	int b2int = 0;
    	b2int = EthernetMask[0] & 0xff;
    	String ret = String.valueOf(b2int) + ".";
    	b2int = EthernetMask[1] & 0xff;
    	ret += String.valueOf(b2int) + ".";
    	b2int = EthernetMask[2] & 0xff;
    	ret += String.valueOf(b2int) + ".";
    	b2int = EthernetMask[3] & 0xff;
    	ret += String.valueOf(b2int);
    	return ret;
    }
    
    /**
     * Same conversion as getEthernetIP, applied to the gateway bytes.
     */
    public String getEthernetGateWay() {
    	int b2int = 0;
    	b2int = EthernetGateWay[0] & 0xff;
    	String ret = String.valueOf(b2int) + ".";
    	b2int = EthernetGateWay[1] & 0xff;
    	ret += String.valueOf(b2int) + ".";
    	b2int = EthernetGateWay[2] & 0xff;
    	ret += String.valueOf(b2int) + ".";
    	b2int = EthernetGateWay[3] & 0xff;
    	ret += String.valueOf(b2int);
    	return ret;
    }
    
    /**
     * Same conversion as getEthernetIP, applied to the DNS bytes.
     */
    public String getEthernetDNS() {
    	int b2int = 0;
    	b2int = EthernetDNS[0] & 0xff;
    	String ret = String.valueOf(b2int) + ".";
    	b2int = EthernetDNS[1] & 0xff;
    	ret += String.valueOf(b2int) + ".";
    	b2int = EthernetDNS[2] & 0xff;
    	ret += String.valueOf(b2int) + ".";
    	b2int = EthernetDNS[3] & 0xff;
    	ret += String.valueOf(b2int);
    	return ret;
    }
    
    public int getMediaPort() {
    	return MediaPort;
    }
    
    public int getDrivingRecord() {
    	return DrivingRecord;
    }
    
    /**
     * Decodes all 16 bytes of US360Versin with the platform default charset. The same string is
     * logged by getBytes and Bytes2Data and written as the US360Version line of the file.
     */
    public String getUS360Version() {
    	return new String(US360Versin);
    }
    
    public int getWifiChannel() {
    	return WifiChannel;
    }
    
    public int getExposureFreq() {
    	return ExposureFreq;
    }

    public int getFanControl() {
        return FanControl;
    }

    public int getSharpness() {
        return Sharpness;
    }
    
    public int getUserCtrl30Fps() {
        return UserCtrl30Fps;
    }

    public int getCameraMode() {
        return CameraMode;
    }

    public int getColorSTMode() {
        return ColorSTMode;
    }

    public int getAutoGlobalPhiAdjMode() {
        return AutoGlobalPhiAdjMode;
    }
    
	/**
	 * Packs the fields into a new 160-byte array in big-endian order, the ByteBuffer default,
	 * which Bytes2Data also uses for reading. The offsets follow the field order: the 19 leading
	 * ints fill 0 to 75, the four addresses 76 to 91, MediaPort 92, DrivingRecord 96, the version
	 * bytes 100 to 115, WifiChannel 116, then ExposureFreq through AutoGlobalPhiAdjMode at 120 to
	 * 147. Values are written as held, with no range checks, and each one is logged after packing.
	 */
	public byte[] getBytes(){
		
		// allocate returns a zero-filled buffer, so the 12 bytes after offset 147 go out as zeros.
		ByteBuffer buf = ByteBuffer.allocate(totalLength);
		buf.putInt(Version);								//4
	    buf.putInt(DemoMode);								//4
	    buf.putInt(CamPositionMode);							//4
	    buf.putInt(PlayMode);								//4
	    buf.putInt(ResoultMode);							//4
	    buf.putInt(EVValue);						//4
	    buf.putInt(MFValue);						//4
	    buf.putInt(MF2Value);						//4
	    buf.putInt(ISOValue);						//4
	    buf.putInt(ExposureValue);						//4
	    buf.putInt(WBMode);						//4
	    buf.putInt(CaptureMode);								//4
	    buf.putInt(CaptureCnt);								//4
	    buf.putInt(CaptureSpaceTime);							//4
	    buf.putInt(SelfTimer);								//4
	    buf.putInt(TimeLapseMode);								//4
	    buf.putInt(SaveToSel);								//4
	    buf.putInt(WifiDisableTime);							//4
	    buf.putInt(EthernetMode);								//4
	    
	    
	    buf.put(EthernetIP, 0, 4);		//4
	    buf.put(EthernetMask, 0, 4);			//4
	    buf.put(EthernetGateWay, 0, 4);		//4
	    buf.put(EthernetDNS, 0, 4);			//4
		
	    buf.putInt(MediaPort);								//4
	    buf.putInt(DrivingRecord);							//4
	    // All 16 version bytes are written, including any zeros after the stored text, which keeps
	    // WifiChannel and the fields after it at fixed offsets.
	    buf.put(US360Versin, 0, 16);			//16
	    buf.putInt(WifiChannel);								//4
	    
	    buf.putInt(ExposureFreq);								//4
	    buf.putInt(FanControl);
	    buf.putInt(Sharpness);
	    buf.putInt(UserCtrl30Fps);
	    buf.putInt(CameraMode);                 //4
        buf.putInt(ColorSTMode);                //4
        buf.putInt(AutoGlobalPhiAdjMode);       //4
        
        // The address and version entries are logged through their getters, so they appear in the
        // same dotted or decoded form that WriteUS360DataBin writes to the file.
        Log.d(TAG, "send Version = " + Version);
   	 	Log.d(TAG, "send DemoMode = " + DemoMode);
   	 	Log.d(TAG, "send CamPositionMode = " + CamPositionMode);
   	 	Log.d(TAG, "send PlayMode = " + PlayMode);
   	 	Log.d(TAG, "send ResoultMode = " + ResoultMode);
   	 	Log.d(TAG, "send EVValue = " + EVValue);
   	 	Log.d(TAG, "send MFValue = " + MFValue);
   	 	Log.d(TAG, "send MF2Value = " + MF2Value);
	   	Log.d(TAG, "send ISOValue = " + ISOValue);
   	 	Log.d(TAG, "send ExposureValue = " + ExposureValue);
   	 	Log.d(TAG, "send WBMode = " + WBMode);
   	 	Log.d(TAG, "send CaptureMode = " + CaptureMode);
	   	Log.d(TAG, "send CaptureCnt = " + CaptureCnt);
		Log.d(TAG, "send CaptureSpaceTime = " + CaptureSpaceTime);
   	 	Log.d(TAG, "send SelfTimer = " + SelfTimer);
   	 	Log.d(TAG, "send TimeLapseMode = " + TimeLapseMode);
   	 	Log.d(TAG, "send SaveToSel = " + SaveToSel);
   	 	Log.d(TAG, "send WifiDisableTime = " + WifiDisableTime);
   	 	Log.d(TAG, "send EthernetMode = " + EthernetMode);
   	 	Log.d(TAG, "send EthernetIP = " + getEthernetIP());
	    Log.d(TAG, "send EthernetMask = " + getEthernetMask());
	    Log.d(TAG, "send EthernetGateWay = " + getEthernetGateWay());
	    Log.d(TAG, "send EthernetDNS = " + getEthernetDNS());
	    Log.d(TAG, "send MediaPort = " + MediaPort);
	    Log.d(TAG, "send DrivingRecord = " + DrivingRecord);
	    Log.d(TAG, "send US360Version = " + getUS360Version());
	    Log.d(TAG, "send WifiChannel = " + WifiChannel);
	    Log.d(TAG, "send ExposureFreq = " + ExposureFreq);
	    Log.d(TAG, "send FanControl = " + FanControl);
	    Log.d(TAG, "send Sharpness = " + Sharpness);
	    Log.d(TAG, "send UserCtrl30Fps = " + UserCtrl30Fps);
	    Log.d(TAG, "send CameraMode = " + CameraMode);
	    Log.d(TAG, "send ColorSTMode = " + ColorSTMode);
	    Log.d(TAG, "send AutoGlobalPhiAdjMode = " + AutoGlobalPhiAdjMode);
	    
	    // array() returns the buffer's backing array, the full 160 bytes, whatever the write
	    // position is.
	    return buf.array();
	}
	
	/**
	 * Loads fields from a block in the getBytes layout using absolute reads at a hand-kept offset,
	 * so the buffer position is never moved. The part up to and including WifiChannel, 120 bytes,
	 * is read unconditionally: a shorter array makes get or getInt throw IndexOutOfBoundsException
	 * after some fields have already been overwritten. The fields after WifiChannel are read only
	 * while bytes remain, so a block that ends after WifiChannel or after any later field still
	 * loads.
	 */
	public void Bytes2Data(byte[] b){
		ByteBuffer buf = ByteBuffer.wrap(b);
		// A freshly wrapped buffer starts at position 0, so pos begins at 0 and the offsets here
		// match the ones getBytes writes.
		int pos = buf.position();
		int bLen = b.length;
		int i;
		
		// The leading ints are stored as read, without any range check.
		Version = buf.getInt(pos);
		Log.d(TAG, "get Version = " + Version);
		pos += 4;
		
        DemoMode = buf.getInt(pos);
        Log.d(TAG, "get DemoMode = " + DemoMode);
        pos += 4;
        
        CamPositionMode = buf.getInt(pos);
        Log.d(TAG, "get CamPositionMode = " + CamPositionMode);
        pos += 4;
        
        PlayMode = buf.getInt(pos);
        Log.d(TAG, "get PlayMode = " + PlayMode);
        pos += 4;

        ResoultMode = buf.getInt(pos);
        Log.d(TAG, "get ResoultMode = " + ResoultMode);
        pos += 4;
        
        EVValue = buf.getInt(pos);
        Log.d(TAG, "get EVValue = " + EVValue);
        pos += 4;
        
        MFValue = buf.getInt(pos);
        Log.d(TAG, "get MFValue = " + MFValue);
        pos += 4;
        
        MF2Value = buf.getInt(pos);
        Log.d(TAG, "get MF2Value = " + MF2Value);
        pos += 4;
        
        ISOValue = buf.getInt(pos);
        Log.d(TAG, "get ISOValue = " + ISOValue);
        pos += 4;
        
        ExposureValue = buf.getInt(pos);
        Log.d(TAG, "get ExposureValue = " + ExposureValue);
        pos += 4;
        
        WBMode = buf.getInt(pos);
        Log.d(TAG, "get WBMode = " + WBMode);
        pos += 4;
        
        CaptureMode = buf.getInt(pos);
        Log.d(TAG, "get CaptureMode = " + CaptureMode);
        pos += 4;
        
        CaptureCnt = buf.getInt(pos);
        Log.d(TAG, "get CaptureCnt = " + CaptureCnt);
        pos += 4;
        
        CaptureSpaceTime = buf.getInt(pos);
        Log.d(TAG, "get CaptureSpaceTime = " + CaptureSpaceTime);
        pos += 4;
        
        SelfTimer = buf.getInt(pos);
        Log.d(TAG, "get SelfTimer = " + SelfTimer);
        pos += 4;
        
        TimeLapseMode = buf.getInt(pos);
        Log.d(TAG, "get TimeLapseMode = " + TimeLapseMode);
        pos += 4;
        
        SaveToSel = buf.getInt(pos);
        Log.d(TAG, "get SaveToSel = " + SaveToSel);
        pos += 4;
        
        WifiDisableTime = buf.getInt(pos);
        Log.d(TAG, "get WifiDisableTime = " + WifiDisableTime);
        pos += 4;
        
        EthernetMode = buf.getInt(pos);
        Log.d(TAG, "get EthernetMode = " + EthernetMode);
        pos += 4;
        
        // Address bytes are copied one at a time into the existing arrays from offsets 76 to 91,
        // so each array keeps its length of four.
        for (i = 0; i < 4; i++) {
        	EthernetIP[i] = buf.get(pos);
        	pos++;
        }
        Log.d(TAG, "get EthernetIP = " + getEthernetIP());
        
        for (i = 0; i < 4; i++) {
        	EthernetMask[i] = buf.get(pos);
        	pos++;
        }
        Log.d(TAG, "get EthernetMask = " + getEthernetMask());
        
        for (i = 0; i < 4; i++) {
        	EthernetGateWay[i] = buf.get(pos);
        	pos++;
        }
        Log.d(TAG, "get EthernetGateWay = " + getEthernetGateWay());
        
        for (i = 0; i < 4; i++) {
        	EthernetDNS[i] = buf.get(pos);
        	pos++;
        }
        Log.d(TAG, "get EthernetDNS = " + getEthernetDNS());
        
        // From here the range-checked fields go through their setters, so a received MediaPort of
        // 0 is stored as 8555 and a WifiChannel of 12 as 6. The log lines show the value after
        // clamping.
        setMediaPort(buf.getInt(pos));
        pos += 4;
        Log.d(TAG, "get MediaPort = " + MediaPort);
        
        setDrivingRecord(buf.getInt(pos));
        pos += 4;
        Log.d(TAG, "get DrivingRecord = " + DrivingRecord);
        
        // Offsets 100 to 115 overwrite all 16 bytes of US360Versin.
        for (i = 0; i < 16; i++) {
        	US360Versin[i] = buf.get(pos);
        	pos++;
        }
        Log.d(TAG, "get US360Version = " + getUS360Version());
        
        setWifiChannel(buf.getInt(pos));
        Log.d(TAG, "get WifiChannel = " + WifiChannel);
        pos += 4;
        
        // Each optional field is read only if its offset is still inside the array, and each check
        // is nested in the one before it. For a 124-byte array, ExposureFreq is read at 120, pos
        // becomes 124, the next check fails, and FanControl through AutoGlobalPhiAdjMode keep
        // their current values. A full 160-byte block from getBytes reads every field and ends at
        // offset 148.
        if (pos < bLen) {
        	setExposureFreq(buf.getInt(pos));
            Log.d(TAG, "get ExposureFreq = " + ExposureFreq);
            pos += 4;
        	
            if (pos < bLen) {
                setFanControl(buf.getInt(pos));
                Log.d(TAG, "get FanControl = " + FanControl);
                pos += 4;
                
                if (pos < bLen) {
                    setSharpness(buf.getInt(pos));
                    Log.d(TAG, "get Sharpness = " + Sharpness);
                    pos += 4;
                    
                if (pos < bLen) {
                    setUserCtrl30Fps(buf.getInt(pos));
                    Log.d(TAG, "get UserCtrl30Fps = " + UserCtrl30Fps);
                    pos += 4;
                    	
                    if (pos < bLen) {
                        // CameraMode, ColorSTMode and AutoGlobalPhiAdjMode are assigned directly,
                        // like the leading ints, so any int value is accepted.
                        CameraMode = buf.getInt(pos);
                        Log.d(TAG, "get CameraMode = " + CameraMode);
                        pos += 4;
                            
                        if (pos < bLen) {
                            ColorSTMode = buf.getInt(pos);
                            Log.d(TAG, "get ColorSTMode = " + ColorSTMode);
                            pos += 4;
                                
                            if (pos < bLen) {
                                AutoGlobalPhiAdjMode = buf.getInt(pos);
                                Log.d(TAG, "get AutoGlobalPhiAdjMode = " + AutoGlobalPhiAdjMode);
                                pos += 4;
                            }
                        }
                    }
                    }
                }
            }
        }
	}
	
	/**
	 * Applies one setting from text, choosing the field by its index in the shared order. Indexes
	 * 0 to 18 are the leading ints, 19 to 22 the addresses, 23 MediaPort, 24 DrivingRecord, 25 the
	 * version string, 26 to 30 WifiChannel, ExposureFreq, FanControl, Sharpness and UserCtrl30Fps,
	 * and 31 to 33 the last three modes. ReadUS360DataBin passes each line's number as the index.
	 * Text that Integer.parseInt rejects, including null, blank text, a lone sign or a value with
	 * surrounding spaces, leaves val at the case's starting value.
	 */
	public void setValue(String value, int pos){
		int val;
		switch(pos){
			case 0:
				// Indexes 0 to 18 start at 0, so bad text stores 0 in the field; for instance "x"
				// at index 0 sets Version to 0.
				val = 0;
				try {
        			val = Integer.parseInt(value);
	            }catch (NumberFormatException e){
	            }
				Version = val;
				
				break;
			case 1:
				val = 0;
				try {
        			val = Integer.parseInt(value);
	            }catch (NumberFormatException e){
	            }
				DemoMode = val;
				break;
			case 2:
				val = 0;
				try {
        			val = Integer.parseInt(value);
	            }catch (NumberFormatException e){
	            }
				CamPositionMode = val;
				break;
			case 3:
				val = 0;
				try {
        			val = Integer.parseInt(value);
	            }catch (NumberFormatException e){
	            }
				PlayMode = val;
				break;
			case 4:
				val = 0;
				try {
        			val = Integer.parseInt(value);
	            }catch (NumberFormatException e){
	            }
				ResoultMode = val;
				break;
			case 5:
				val = 0;
				try {
        			val = Integer.parseInt(value);
	            }catch (NumberFormatException e){
	            }
				EVValue = val;
				break;
			case 6:
				val = 0;
				try {
        			val = Integer.parseInt(value);
	            }catch (NumberFormatException e){
	            }
				MFValue = val;
				break;
			case 7:
				val = 0;
				try {
        			val = Integer.parseInt(value);
	            }catch (NumberFormatException e){
	            }
				MF2Value = val;
				break;
			case 8:
				val = 0;
				try {
        			val = Integer.parseInt(value);
	            }catch (NumberFormatException e){
	            }
				ISOValue = val;
				break;
			case 9:
				val = 0;
				try {
        			val = Integer.parseInt(value);
	            }catch (NumberFormatException e){
	            }
				ExposureValue = val;
				break;
			case 10:
				val = 0;
				try {
        			val = Integer.parseInt(value);
	            }catch (NumberFormatException e){
	            }
				WBMode = val;
				break;
			case 11:
				val = 0;
				try {
        			val = Integer.parseInt(value);
	            }catch (NumberFormatException e){
	            }
				CaptureMode = val;
				break;
			case 12:
				val = 0;
				try {
        			val = Integer.parseInt(value);
	            }catch (NumberFormatException e){
	            }
				CaptureCnt = val;
				break;
			case 13:
				val = 0;
				try {
        			val = Integer.parseInt(value);
	            }catch (NumberFormatException e){
	            }
				CaptureSpaceTime = val;
				break;
			case 14:
				val = 0;
				try {
        			val = Integer.parseInt(value);
	            }catch (NumberFormatException e){
	            }
				SelfTimer = val;
				break;
			case 15:
				val = 0;
				try {
        			val = Integer.parseInt(value);
	            }catch (NumberFormatException e){
	            }
				TimeLapseMode = val;
				break;
			case 16:
				val = 0;
				try {
        			val = Integer.parseInt(value);
	            }catch (NumberFormatException e){
	            }
				SaveToSel = val;
				break;
			case 17:
				val = 0;
				try {
        			val = Integer.parseInt(value);
	            }catch (NumberFormatException e){
	            }
				WifiDisableTime = val;
				break;
			case 18:
				val = 0;
				try {
        			val = Integer.parseInt(value);
	            }catch (NumberFormatException e){
	            }
				EthernetMode = val;
				break;
			case 19:
				// The address and version cases hand the raw text to their setters, which do their
				// own parsing and fallbacks; null text in these cases throws NullPointerException
				// instead of falling back.
				setEthernetIP(value);
				break;
			case 20:
				setEthernetMask(value);
				break;
			case 21:
				setEthernetGateWay(value);
				break;
			case 22:
				setEthernetDNS(value);
				break;
			case 23:
				// Starting at 8555 means unparsable text leaves the port at 8555, and a parsed 0
				// or 70000 is still reset to 8555 by setMediaPort.
				val = 8555;
				try {
        			val = Integer.parseInt(value);
	            }catch (NumberFormatException e){
	            }
				setMediaPort(val);
				break;
			case 24:
				val = 0;
				try {
        			val = Integer.parseInt(value);
	            }catch (NumberFormatException e){
	            }
				setDrivingRecord(val);
				break;
			case 25:
				setUS360Version(value);
				break;
			case 26:
				// Unparsable text gives 0, which setWifiChannel then turns into 6.
				val = 0;
				try {
        			val = Integer.parseInt(value);
	            }catch (NumberFormatException e){
	            }
				setWifiChannel(val);
				break;
			case 27:
				// Starting at 60 means bad text sets ExposureFreq to 60 directly; a parsed 55 is
				// also turned into 60 by setExposureFreq.
				val = 60;
				try {
        			val = Integer.parseInt(value);
	            }catch (NumberFormatException e){
	            }
				setExposureFreq(val);
				break;
			case 28:
				// Starting at 2 matches the fallback in setFanControl, so bad text and
				// out-of-range numbers both end at 2.
				val = 2;
				try {
        			val = Integer.parseInt(value);
	            }catch (NumberFormatException e){
	            }
				setFanControl(val);
				break;
			case 29:
				// 0 is inside the accepted range, so bad text sets Sharpness to 0.
				val = 0;
				try {
        			val = Integer.parseInt(value);
	            }catch (NumberFormatException e){
	            }
				setSharpness(val);
				break;
			case 30:
				val = 0;
				try {
        			val = Integer.parseInt(value);
	            }catch (NumberFormatException e){
	            }
				setUserCtrl30Fps(val);
				break;
			case 31:
				val = 0;
				try {
        			val = Integer.parseInt(value);
	            }catch (NumberFormatException e){
	            }
				CameraMode = val;
				break;
			case 32:
				val = 0;
				try {
        			val = Integer.parseInt(value);
	            }catch (NumberFormatException e){
	            }
				ColorSTMode = val;
				break;
			case 33:
				val = 0;
				try {
        			val = Integer.parseInt(value);
	            }catch (NumberFormatException e){
	            }
				AutoGlobalPhiAdjMode = val;
				break;
			// Indexes outside 0 to 33 change nothing. ReadUS360DataBin never passes one, because
			// it only calls setValue while count is below the 34 names.
			default:
				break;
		}
	}
	
	/**
	 * Writes every setting to /mnt/sdcard/US360/US360DataBin.txt as a "Name: value" line ending in
	 * CRLF, replacing any earlier content. The names and their order match the posStr table in
	 * ReadUS360DataBin, which reads the lines by position, so the two lists have to change
	 * together. I/O errors are printed and swallowed, and the method returns normally whether or
	 * not the file was written.
	 */
	public void WriteUS360DataBin() {
		String dirStr = "/mnt/sdcard/US360";
		String fileStr = "/mnt/sdcard/US360/US360DataBin.txt";
		
		File dir = new File(dirStr);
		File file = new File(fileStr);
		// mkdir creates only the last directory and its result is not checked. If the directory
		// cannot be made, createNewFile and the FileWriter below throw IOExceptions, which are
		// caught and printed.
		if (!dir.exists() && !dir.isDirectory()) {// 判断文件目录是否存在
    		dir.mkdir();
    	}
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// The addresses are formatted by their getters as dotted strings and the version as
		// decoded text, the forms that setValue parses back.
		String versionStr = String.valueOf(getVersion());			
		String demoModeStr = String.valueOf(getDemoMode());			
		String camPositionModeStr = String.valueOf(getCamPositionMode());			
		String playModeStr = String.valueOf(getPlayMode());			
		String resoultModeStr = String.valueOf(getResoultMode());			
		String evValueStr = String.valueOf(getEVValue());			
		String mfValueStr = String.valueOf(getMFValue());			
		String mf2ValueStr = String.valueOf(getMF2Value());           
		String isoValueStr = String.valueOf(getISOValue());           
		String exposureValueStr = String.valueOf(getExposureValue());          
		String wbModeStr = String.valueOf(getWBMode());           
		String captureModeStr = String.valueOf(getCaptureMode());      
		String captureCntStr = String.valueOf(getCaptureCnt());          
		String captureSpaceTimeStr = String.valueOf(getCaptureSpaceTime());          
		String selfTimerStr = String.valueOf(getSelfTimer());       
		String timeLapseModeStr = String.valueOf(getTimeLapseMode());       
		String saveToSelStr = String.valueOf(getSaveToSel());         
		String wifiDisabletTimeStr = String.valueOf(getWifiDisableTime());      
		String ethernetModeStr = String.valueOf(getEthernetMode());       
		
		String ethernetIPStr = getEthernetIP();        
		String ethernetMaskStr = getEthernetMask();      
		String ethernetGateWayStr = getEthernetGateWay();   
		String ethernetDNSStr = getEthernetDNS();
		
		String mediaPortStr = String.valueOf(getMediaPort());
		String drivingRecordStr = String.valueOf(getDrivingRecord());
		String us360VersionStr = getUS360Version();
		String wifiChannelStr = String.valueOf(getWifiChannel());
		String exposureFreqStr = String.valueOf(getExposureFreq());
		
		String fanControlStr = String.valueOf(getFanControl());
		String sharpnessStr = String.valueOf(getSharpness());
		String userCtrl30FpsStr = String.valueOf(getUserCtrl30Fps());
		String cameraModeStr = String.valueOf(getCameraMode());
		String colorSTModeStr = String.valueOf(getColorSTMode());
		String autoGlobalPhiAdjModeStr = String.valueOf(getAutoGlobalPhiAdjMode());
		
		// The false argument opens the file in overwrite mode and truncates it, so the new lines
		// replace a longer old file completely.
		try (FileWriter fw = new FileWriter(fileStr,false);
			BufferedWriter bw = new BufferedWriter(fw)) {
			bw.write("Version: " + versionStr + "\r\n");
			bw.write("DemoMode: " + demoModeStr + "\r\n");
			bw.write("CamPositionMode: " + camPositionModeStr + "\r\n");
			bw.write("PlayMode: " + playModeStr + "\r\n");
			bw.write("ResoultMode: " + resoultModeStr + "\r\n");
			bw.write("EVValue: " + evValueStr + "\r\n");
			bw.write("MFValue: " + mfValueStr + "\r\n");
			bw.write("MF2Value: " + mf2ValueStr + "\r\n");
			bw.write("ISOValue: " + isoValueStr + "\r\n");
			bw.write("ExposureValue: " + exposureValueStr + "\r\n");
			bw.write("WBMode: " + wbModeStr + "\r\n");
			bw.write("CaptureMode: " + captureModeStr + "\r\n");
			bw.write("CaptureCnt: " + captureCntStr + "\r\n");
			bw.write("CaptureSpaceTime: " + captureSpaceTimeStr + "\r\n");
			bw.write("SelfTimer: " + selfTimerStr + "\r\n");
			bw.write("TimeLapseMode: " + timeLapseModeStr + "\r\n");
			bw.write("SaveToSel: " + saveToSelStr + "\r\n");
			bw.write("WifiDisableTime: " + wifiDisabletTimeStr + "\r\n");
			bw.write("EthernetMode: " + ethernetModeStr + "\r\n");
			bw.write("EthernetIP: " + ethernetIPStr + "\r\n");
			bw.write("EthernetMask: " + ethernetMaskStr + "\r\n");
			bw.write("EthernetGateWay: " + ethernetGateWayStr + "\r\n");
			bw.write("EthernetDNS: " + ethernetDNSStr + "\r\n");
			bw.write("MediaPort: " + mediaPortStr + "\r\n");
			bw.write("DrivingRecord: " + drivingRecordStr + "\r\n");
			bw.write("US360Version: " + us360VersionStr + "\r\n");
			bw.write("WifiChannel: " + wifiChannelStr + "\r\n");
			bw.write("ExposureFreq: " + exposureFreqStr + "\r\n");
			bw.write("FanControl: " + fanControlStr + "\r\n");
			bw.write("Sharpness: " + sharpnessStr + "\r\n");
			bw.write("UserCtrl30Fps: " + userCtrl30FpsStr + "\r\n");
			bw.write("CameraMode: " + cameraModeStr + "\r\n");
			bw.write("ColorSTMode: " + colorSTModeStr + "\r\n");
			bw.write("AutoGlobalPhiAdjMode: " + autoGlobalPhiAdjModeStr + "\r\n");
			
									
			bw.close();
			fw.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads settings from the file that WriteUS360DataBin produces, creating the file from the
	 * current field values when it does not exist. Each line is handed to setValue by its
	 * position. If the file has a different number of lines than there are names, it is rewritten
	 * from the fields as they stand after loading.
	 */
	public void ReadUS360DataBin() {
		String dirStr = "/mnt/sdcard/US360";
		String fileStr = "/mnt/sdcard/US360/US360DataBin.txt";
			File dir = new File(dirStr);
			File file = new File(fileStr);
			
			if (!dir.exists() && !dir.isDirectory()) {// 判断文件目录是否存在
        		dir.mkdir();
        	}
			
			// A missing file is created and filled with the current values, which are the field
			// defaults unless something set them earlier; nothing is read in this case.
			if(!file.exists()){
				try {
					file.createNewFile();
					WriteUS360DataBin();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}else {
	    		try (FileReader fr = new FileReader(fileStr);
	    			BufferedReader br = new BufferedReader(fr)) {
	    			int count = 0;
	    			String strNum;
	    			// One name per setValue index, in the same order as the lines of
	    			// WriteUS360DataBin. The array length, 34, is the number of lines the file is
	    			// expected to have.
	    			String[] posStr = {"Version", "DemoMode", "CamPositionMode", "PlayMode", "ResoultMode", "EVValue",
	    	    			               "MFValue", "MF2Value", "ISOValue", "ExposureValue", "WBMode",
	    	    			               "CaptureMode", "CaptureCnt", "CaptureSpaceTime", "SelfTimer",
	    	    						"TimeLapseMode", "SaveToSel", "WifiDisableTime", "EthernetMode", "EthernetIP",
	    	    					   "EthernetMask", "EthernetGateWay", "EthernetDNS", "MediaPort", 
	    	    					   "DrivingRecord", "US360Version", "WifiChannel", "ExposureFreq",
	    	    					   "FanControl", "Sharpness", "UserCtrl30Fps", "CameraMode", "ColorSTMode", "AutoGlobalPhiAdjMode"};
	    			int posStrLen = posStr.length;
	    			String[] str = new String[posStrLen];
	    			// readLine strips the CRLF that WriteUS360DataBin adds, so the value text ends
	    			// where the line ends and parses without trailing characters.
	    			while ((strNum = br.readLine()) != null) {
	    				if(count < posStrLen){
		    				// Lines are matched to fields by their position in the file, not by
		    				// name: line N always goes to posStr[N] and setValue case N. The name
		    				// lookup only finds where the value starts, two characters past the
		    				// name to skip the ": " that WriteUS360DataBin writes. For "Sharpness:
		    				// 8", pos is 0 and valueStart is 0 + 9 + 2 = 11, which gives "8". A
		    				// line without its name or its ": " keeps the field's value.
		    				int pos = strNum.indexOf(posStr[count]);
		    				int valueStart = pos + posStr[count].length() + 2;
		    				if (pos >= 0 && valueStart <= strNum.length()) {
		    					str[count] = strNum.substring(valueStart, strNum.length());
		    					setValue(str[count], count);
		    				}
	    				}
	    				// count advances for every line read, including lines that did not match
	    				// and lines after the 34th, so it ends as the file's total line count.
	    				count++;
	    			}
	    			br.close();
	    			fr.close();
	    			
	    			// Any mismatch triggers a rewrite from the in-memory fields after the values
	    			// just read have been applied. A 28-line file, for example, loads indexes 0 to
	    			// 27 and is then rewritten with all 34 lines, the last six taking their
	    			// current values; a 36-line file is cut back to 34 lines.
	    			if(count != posStrLen){//文件内容配置项扩展了，需要扩展US360DataBin.txt的内容
	    				WriteUS360DataBin();
	    			}
	    			
	    		} catch (FileNotFoundException e) {
	    			// On a read error the message is printed and swallowed: fields already applied
	    			// keep their new values and the rewrite is skipped.
	    			e.printStackTrace();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
   			
	    	}
	}
	
}
