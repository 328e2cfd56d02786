/*
 * Holds five connection settings (mode, IPv4 address, port, live-streaming flag and last SSID) and
 * saves them as a text file under the external storage DCIM folder. Each setter checks its range
 * and falls back to a default. setMember maps a line's position to the matching setter, so the
 * order of fileKey is also the order of the fields on disk. readFile2Member parses the file into
 * the members through setMember. Whenever the file is missing, unreadable or has the wrong line
 * count, it rewrites the file from the current members with saveMember2File.
 */
package com.velrolia;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

public class UserConfig 
{
    private static final String TAG = "UserConfig";
    
    /**
     * Keys written before each value, one per line; index i matches case i in both setMember and
     * saveMember2File, so reordering this array means reordering both switches.
     */
    private static final String[] fileKey = 
    {
    	"ConnectMode", 
    	"ConnectIP",
    	"ConnectPort",
    	"LiveStreaming", 
    	"LastConnectSSID"
	};

	private static final String Versin = "160513";
	
	private int ConnectMode;
	/**
	 * Four raw octets; bytes are signed, so octet 192 is stored as -64 and 168 as -88.
	 */
	private byte[] ConnectIP;
	private int ConnectPort;
	private int LiveStreaming;
	/**
	 * Fixed at 16 bytes and zero-padded; setLastConnectSSID clears it before each copy.
	 */
	private byte[] LastConnectSSID;
	
	UserConfig()
	{
		ConnectMode = 0;
		ConnectIP = new byte[4];
		ConnectIP[0] = -64; //192.168.43.1
		ConnectIP[1] = -88;
		ConnectIP[2] = 43;
		ConnectIP[3] = 1;
		ConnectPort = 8555;
		LiveStreaming = 0x01;
		LastConnectSSID = new byte[16];
	}
	
	public void setConnectMode(int value)
	{
		// Only 0 and 1 are kept; any other value, for example 2 or -1, resets the mode to 0.
		if((value >= 0) && (value <= 1))
			ConnectMode = value;
		else
			ConnectMode = 0;
	}
	
	public void setConnectIP(String value)
	{
		byte[] getAddr_bytes = new byte[4];
		String[] addr_parts = value.split("\\.");
		int part_length = addr_parts.length;
		
		if(part_length == 4)
		{
			for(int i = 0; i < part_length; i++)
			{
			    int addr_bytes_tmp = 0;
	            try {
	            	addr_bytes_tmp = Integer.parseInt(addr_parts[i] );
	            } catch (NumberFormatException e) {
	            	// A non-numeric octet becomes 0, so "10.x.0.2" stores 10.0.0.2.
	            	addr_bytes_tmp = 0;
	            }
	            
	            getAddr_bytes[i] = (byte) addr_bytes_tmp;
			}
			ConnectIP = getAddr_bytes;
		}
		else
		{
			// Writes the default into the current array in place instead of allocating a new one.
			ConnectIP[0] = -64; //192.168.43.1
			ConnectIP[1] = -88;
			ConnectIP[2] = 43;
			ConnectIP[3] = 1;
		}
	}
	
	public void setConnectPort(int value)
	{
		// Ports outside 1 to 65535, including 0, revert to 8555.
		if((value >= 1) && (value <= 65535))
			ConnectPort = value;
		else
			ConnectPort = 8555; 
	}
	
	public void setLiveStreaming(int value)
	{
		if((value >= 0) && (value <= 1))
			LiveStreaming = value;
		else
			LiveStreaming = 0;
	}
	
	public void setLastConnectSSID(String value)
	{
		// Encoded with the platform default charset, so the 16 limit counts bytes, not characters.
		byte[] temp = value.getBytes();
		int strLeng = temp.length;
		Arrays.fill(LastConnectSSID, (byte) 0);
		// A value longer than 16 bytes leaves the field all zeros, because the fill above has
		// already run.
		if(strLeng <= 16)
			System.arraycopy(temp, 0, LastConnectSSID, 0, strLeng);
	}

	
	public int getConnectMode()
	{
		return ConnectMode;
	}
	
	public String getConnectIP()
	{
		String ipString = null;
		int bex = 0;
		
		// Masking with 0xFF turns the signed byte back into 0 to 255, so -64 prints as 192.
		bex = ConnectIP[0] & 0xFF;
		ipString = "" + String.valueOf(bex) + ".";
		bex = ConnectIP[1] & 0xFF;
		ipString = ipString + String.valueOf(bex) + ".";
		bex = ConnectIP[2] & 0xFF;
		ipString = ipString + String.valueOf(bex) + ".";
		bex = ConnectIP[3] & 0xFF;
		ipString = ipString + String.valueOf(bex);
		
		return ipString;
	}
	
	public int getConnectPort()
	{
		return ConnectPort;
	}
	
	public int getLiveStreaming()
	{
		return LiveStreaming;
	}
	
	public String getLastConnectSSID()
	{
		// Decodes all 16 bytes, so a short SSID keeps its trailing zero bytes as NUL characters in
		// the returned string.
		return new String(LastConnectSSID);
	}
	
	/**
	 * A parse failure falls back to the setter's own default, and the setter then applies its
	 * range check; positions outside 0 to 4 are ignored.
	 */
	public void setMember(int pos, String readStr)
	{
		switch(pos)
		{
			case 0:
				int tempCM = 0;
		        try {
		        	tempCM = Integer.parseInt(readStr );
		        } catch (NumberFormatException e) {
		        	tempCM = 0;
		        }
				setConnectMode(tempCM);
				break;
			case 1:
				setConnectIP(readStr);
				break;
			case 2:
				int tempCP = 8555;
		        try {
		        	tempCP = Integer.parseInt(readStr );
		        } catch (NumberFormatException e) {
		        	tempCP = 8555;
		        }
				setConnectPort(tempCP);
				break;
				
			case 3:
				int temp = 0;
				
		        try {
		        	temp = Integer.parseInt(readStr );
		        } catch (NumberFormatException e) {
		        	temp = 0;
		        }
				setLiveStreaming(temp);
				
				break;
				
			case 4:
				setLastConnectSSID(readStr);
				break;
				
			default:
				break;
		}
	}
	
	public boolean saveMember2File()
	{
		String[] writeStr = new String[fileKey.length];
		
		// Writing goes ahead in any storage state except MEDIA_REMOVED.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) 
		{   
			File myDataPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/US360_Viewer");
			
			if (!myDataPath.exists()) 
			{
				myDataPath.mkdirs();
			}
			
			File myDataPath1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/US360_Viewer/.UserConifg.txt");
			
			int size = fileKey.length;
			
			// Serializes in fileKey order so readFile2Member can match lines by position; the IP
			// is written in dotted form through getConnectIP.
			for(int i = 0; i < size; i++)
			{
				switch(i)
				{
					case 0:
						writeStr[i] = String.valueOf(ConnectMode);
						break;
					case 1:
						writeStr[i] = getConnectIP();
						break;
					case 2:
						writeStr[i] = String.valueOf(ConnectPort);
						break;
					case 3:
						writeStr[i] = String.valueOf(LiveStreaming);
						break;
					case 4:
						writeStr[i] = getLastConnectSSID();
						break;
					default:
						break;
				}
			}

			// Opened with append false, so each save replaces the whole file with one "key: value"
			// line per key, each ending in CRLF.
			try (FileWriter fw = new FileWriter(myDataPath1.getPath(), false); // 創建 FileWriter 物件 
		        BufferedWriter bw = new BufferedWriter(fw)) // 與 FileWriter 物件產生關聯 
			{
		        
		        for(int i = 0; i < size; i++)
		        {
		        	Log.d(TAG,"write file ["+i+"] = " + fileKey[i] + ": " + writeStr[i]);
		        	bw.write(fileKey[i] + ": " + writeStr[i] + "\r\n"); 
		        }
		        
		        bw.close(); 
		        fw.close(); 
			} 
			catch (IOException e) 
			{
				Log.e(TAG,"write file error!");
				return false;
			} 
		}
		else
		{
			Log.e(TAG,"saveMember2File : Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)");
			return false;
		}
		
		return true;
	}
	
	public boolean readFile2Member()
	{
		String[] readStr = new String[fileKey.length];
		File myDataPath1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/US360_Viewer/.UserConifg.txt");
		
		// A missing file is created from the current members, and the call returns false.
		if (!myDataPath1.exists()) 
		{
			Log.e(TAG,"readFile2Member : file not exists");
			saveMember2File();
		}
		else
		{
			try (FileReader fr = new FileReader(myDataPath1.getPath()); // 創建 FileReader 物件 
		        BufferedReader br = new BufferedReader(fr)) // 與 BufferedReader 產生關聯 
			{
		        String strNum;
		        int count = 0;
		        int posStrLen = fileKey.length;
		        
		        while ((strNum = br.readLine()) != null) 
		        {
		        	if(count < posStrLen)
		        	{
		        		// Lines are matched by position, not by key. The value starts after the
		        		// key plus ": ", so "ConnectPort: 8555" gives "8555". A line without its
		        		// key or its ": " keeps the member's value.
		        		int pos = strNum.indexOf(fileKey[count]);
		        		if (pos >= 0 && pos + fileKey[count].length() + 2 <= strNum.length()) {
		        			readStr[count] = strNum.substring(pos + fileKey[count].length() + 2, strNum.length());
		        			Log.d(TAG,"read file ["+count+"] = " + readStr[count]);
		        			setMember(count, readStr[count]);
		        		}
		        		
		        	} 
		        	// Counts every line, including any past the fifth, so extra lines also fail
		        	// the length check below.
		        	count++;
		        } 
		        
		        br.close(); 
		        fr.close(); 
		        
		        // A short or long file is rewritten from the members as they stand after parsing,
		        // so any lines that did parse are kept.
		        if(count != posStrLen)
				{
		        	Log.e(TAG,"readFile2Member : read file data error!");
		        	saveMember2File();
				}        
		        // True only when the file held exactly as many lines as fileKey has keys.
		        return count == posStrLen;
		        
			} 
			catch (FileNotFoundException e) 
			{
				Log.e(TAG,"readFile2Member : read file error!");
				saveMember2File();
			} 
			catch (IOException e) 
			{
				Log.e(TAG,"readFile2Member : read file error!");
				saveMember2File();
			}
		}
		return false;
	}
}
