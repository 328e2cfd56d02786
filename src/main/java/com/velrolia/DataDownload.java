/*
 * Stores media received over the network under DCIM/US360_Viewer/<ssid> on external storage, and
 * opens it again for reading. writeFile appends a chunk to a .jpg or .mp4 file chosen by the first
 * letter of the name, so a file is built by calling it again and again with consecutive chunks.
 * writeTempFile overwrites a .thm thumbnail in a hidden .Temp subfolder and puts the size into the
 * file name. Both writers create the folder chain one level at a time and check each target with
 * isInside against its canonical parent. Both return 0 for success and 1 for any refusal or I/O
 * failure.
 */
package com.velrolia;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DataDownload {
	int Version = 160107;
	
	/**
	 * Returns 0 only after the chunk is written, the stream is closed and a media scan is started;
	 * every other path returns 1. timeFilename must not be empty, because its first character
	 * picks the extension, and any first character other than P or V is refused.
	 */
	public int writeFile(String ssid, String timeFilename, byte []file_bytes, int file_byteslen)
	{
        //FileOutputStream(FileDescriptor fd) 利用已打開的文件描述符創建文件輸出流(FileOutputStream)
        //FileOutputStream(String path)則在參數指定的路徑新創建一個文件          
        //FileOutputStream(String path, boolean binAppend) 在參數指定的路徑新創建一個文件并設定是否在原文件內容之后添加內容 
        FileOutputStream fos = null;		
		
        // Any storage state other than the literal "removed" is treated as writable; only that one
        // state string is compared.
        if(!(Environment.getExternalStorageState().equals("removed")))         
        {
        	File myDataPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM");
        	if (!myDataPath.exists()) myDataPath.mkdirs();
        	
        	myDataPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/US360_Viewer");
        	if (!myDataPath.exists()) myDataPath.mkdirs();
        	
        	myDataPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/US360_Viewer/" + ssid);
        	// Canonical paths resolve "..", so an ssid that leads out of the US360_Viewer folder
        	// is refused before any folder is created for it.
        	if (!isInside(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/US360_Viewer"), myDataPath)) return 1;
        	if (!myDataPath.exists()) myDataPath.mkdirs();        	
    		
    		try { 
    			File scanF = null;
    			if("P".equals(timeFilename.substring(0, 1))){
    				scanF = new File(myDataPath.getPath() + "/" + timeFilename + ".jpg");
    				if (!isInside(myDataPath, scanF)) return 1;
		        	// Append mode: each call for the same name adds to the end of the file instead
		        	// of replacing it.
		        	fos = new FileOutputStream(myDataPath.getPath() + "/" + timeFilename + ".jpg", true); 
    			}else if("V".equals(timeFilename.substring(0, 1))){
    				scanF = new File(myDataPath.getPath() + "/" + timeFilename + ".mp4");
    				if (!isInside(myDataPath, scanF)) return 1;
		        	fos = new FileOutputStream(myDataPath.getPath() + "/" + timeFilename + ".mp4", true);
    			}else{
    				return 1;
    			}		        			        
	        	try { 
	        		// Writes the first file_byteslen bytes of file_bytes; a length larger than the
	        		// array makes write throw IndexOutOfBoundsException, which this method does
	        		// not catch.
	        		fos.write(file_bytes, 0, file_byteslen);
					fos.close();
					//掃描新增的影像檔案,使縮圖可以即時呈現
					new SingleMediaScanner(Player.context_MainActivity , scanF );
					return 0;
				} catch (IOException e) {
					e.printStackTrace();
					// After a write failure the stream is closed quietly and control falls through
					// to the final return 1.
					try { fos.close(); } catch (IOException e2) { }
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return 1;
			}
        }
        return 1;  
	}
	
	/**
	 * Returns an open stream that the caller must close, or null when the name prefix is not P or
	 * V or the file cannot be opened. dir_path is used as given, without the isInside check that
	 * the writers apply.
	 */
	public FileInputStream loadFile(String dir_path, String timeFilename){
        FileInputStream fis = null;
        
        File file = null;
        
        if("P".equals(timeFilename.substring(0, 1))){
        	file = new File(dir_path + "/" + timeFilename + ".jpg");
        }else if("V".equals(timeFilename.substring(0, 1))){
        	file = new File(dir_path + "/" + timeFilename + ".mp4");
        }else{
			return null;
		}
        
        try { 
            fis = new FileInputStream(file);
        }catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        
        return fis;
	}
	
	/**
	 * Writes a thumbnail as <filename>-<filesize>.thm in <ssid>/.Temp and replaces any earlier
	 * file of that name. For example, filename "P0001" with filesize 5000 gives P0001-5000.thm,
	 * the form that ReadTHMThread later splits on '-'. Returns 1 if storage is removed, a path
	 * falls outside its folder, or opening or writing fails.
	 */
	public int writeTempFile(String ssid, String filename, int filesize, byte []file_bytes, int file_byteslen)
	{
        //FileOutputStream(FileDescriptor fd) 利用已打開的文件描述符創建文件輸出流(FileOutputStream)
        //FileOutputStream(String path)則在參數指定的路徑新創建一個文件          
        //FileOutputStream(String path, boolean binAppend) 在參數指定的路徑新創建一個文件并設定是否在原文件內容之后添加內容 
        FileOutputStream fos = null;		
		
        if(!(Environment.getExternalStorageState().equals("removed")))         
        {
        	File myDataPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM");
        	if (!myDataPath.exists()) myDataPath.mkdirs();

        	myDataPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/US360_Viewer");
        	if (!myDataPath.exists()) myDataPath.mkdirs();

        	myDataPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/US360_Viewer/" + ssid);
        	if (!isInside(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/US360_Viewer"), myDataPath)) return 1;
        	if (!myDataPath.exists()) myDataPath.mkdirs();

        	// .Temp is a fixed name under the already checked ssid folder; the file check below
        	// then compares against this folder.
        	myDataPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/US360_Viewer/" + ssid + "/.Temp");
        	if (!myDataPath.exists()) myDataPath.mkdirs();
    		
    		try { 
    			if (!isInside(myDataPath, new File(myDataPath.getPath() + "/" + filename + "-" + filesize + ".thm"))) return 1;
    			fos = new FileOutputStream(myDataPath.getPath() + "/" + filename + "-" + filesize + ".thm", false); 
	            	try { 
	            		fos.write(file_bytes, 0, file_byteslen);
	            		
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					try { fos.close(); } catch (IOException e2) { }
					return 1;
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return 1;
			}
        }
        else return 1;
        return 0;
	}

	/**
	 * True when f equals dir or lies beneath it once both are canonical. The separator suffix
	 * stops a sibling such as "US360_ViewerX" from matching as a plain prefix. An I/O error while
	 * resolving the paths counts as outside.
	 */
	private static boolean isInside(File dir, File f) {
		try {
			String base = dir.getCanonicalPath();
			String path = f.getCanonicalPath();
			return path.equals(base) || path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

}
