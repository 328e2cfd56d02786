/*
 * Loads the thumbnails that DataDownload.writeTempFile stores in DCIM/US360_Viewer/<ssid>/.Temp
 * into three parallel vectors: a downsampled bitmap, the name part and the size part of each file
 * name. run lists the folder, sorts it newest first and deletes files older than seven days. It
 * keeps only names of the form name-size whose size is numeric and whose image decodes, and index
 * i of each vector describes the same file. isEnd is false while run works and becomes true when
 * the scan is done.
 */
package com.velrolia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReadTHMThread extends Thread{
	/**
	 * Changed only by startThread and stopThread; run never checks it.
	 */
	private boolean isRun = false;
	private String mSSID;
	boolean isEnd = false;
	
	//轉檔好的影像
	Vector<Bitmap> mImage = new Vector<Bitmap>();
	//影像檔名
	Vector<String> mImgName = new Vector<String>();
	//影像大小
	Vector<Integer> mFileSize = new Vector<Integer>();
	
	public ReadTHMThread(String ssid)
	{
		mSSID = ssid;
	}
	
	public void run()
	{
		// Each run starts from empty vectors, so a second run replaces the list rather than adding
		// to it.
		isEnd = false;
		
		mImage.clear();
		mImgName.clear();
		mFileSize.clear();
		
		File SDCardpath = Environment.getExternalStorageDirectory();
		File myDataPath = new File(SDCardpath.getAbsolutePath() + "/DCIM/US360_Viewer/" + mSSID + "/.Temp");
		// listFiles returns null when the folder is missing or unreadable; that case and an empty
		// folder both end with empty vectors.
		File tempF[] = myDataPath.listFiles();
		
		//依檔案 修改時間 降序排序
		if (tempF != null && tempF.length > 0)//防止tempF 為NULL
		{
		// Sort key: newest lastModified first; when times are equal, compareFileName orders by
		// name, also with the higher number first.
		Arrays.sort(tempF,new Comparator<File>(){  
            @Override  
            public int compare(File o1, File o2) {  
                long n1 = o1.lastModified();  
                long n2 = o2.lastModified();  
                //當最後修改時間相同時，再依檔名降序排序
                if(n1 == n2)
                	return compareFileName(o1, o2);
                else
                	return n1 > n2 ? -1 : 1;  
            }
  
            // Compares the four digits after the first '_', or the first four characters if there
            // is no '_'. If those are equal, and the part before the last '-' is longer than 10
            // characters and the name contains '(', it compares the number inside the parentheses
            // instead. Higher numbers sort first, so "_0012" comes before "_0009".
            public int compareFileName(File o1, File o2) {
                String s1 = o1.getName();  
                String s2 = o2.getName();  
                int i1,i2;  
                i1 = extractNumber(s1);  
                i2 = extractNumber(s2);  
                int  result;  
                if (i1 == i2) {  
                    String t1 = s1.substring(0, Math.max(s1.lastIndexOf('-'), 0));  
                    if (t1.length() > 10 && s1.indexOf('(') >= 0){  
                        int st = s1.indexOf('(');  
                        int ed = s1.lastIndexOf(')'); 
                        i1    = Integer.parseInt(s1.substring(st+1, ed));  
                    }  
                    else {  
                        i1 = 0;
                    }  
                    t1 = s2.substring(0, Math.max(s2.lastIndexOf('-'), 0));  
                    if (t1.length() > 10 && s2.indexOf('(') >= 0) {  
                        int st = s2.indexOf('(');  
                        int ed = s2.lastIndexOf(')');  
                        i2 = Integer.parseInt(s2.substring(st+1, ed));  
                    }  
                    else{  
                        i2 = 0;
                    }  
                    result = i2 - i1;  
                }  
                else{  
                    result = i2 - i1; 
                }   
                return result;  
            }  
  
            private int extractNumber(String name){  
                int i = 0;  
                try{  
                    int e = name.indexOf('_');  
                    int s = e+1;  
                    // Throws, and so yields 0, when fewer than four characters follow or they are
                    // not all digits.
                    String number = name.substring(s,s+4);  
                    i = Integer.parseInt(number);  
                }  
                catch(Exception e){  
                    i = 0; 
                }  
                return i;  
            }
        });
		
		long nowSysTime = System.currentTimeMillis();
		for (File temp : tempF)	
    	{
			//超過7天的檔案則刪除
			if( nowSysTime - temp.lastModified() > 7*24*60*60*1000){
				temp.delete();
				continue;
			}
			
			String tempFN = temp.getName();
			// Drops the last four characters, such as ".thm". For example, "P0001-5000.thm"
			// becomes "P0001-5000" and splits into "P0001" and "5000"; a name with no '-' or with
			// more than one is ignored.
			String NoExtensionName = tempFN.substring(0, tempFN.length() - 4);
			//檔名切割([檔名]-[檔案大小即長度])
	        String[] temp_Sp = NoExtensionName.split("-");
	        if(temp_Sp.length == 2){
	        	temp_Sp[0].getBytes();
	        	//設定讀檔與轉檔的參數
	   			BitmapFactory.Options options = new BitmapFactory.Options();
	   			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	   			options.inPurgeable = true;
	   			options.inInputShareable = true;
	   			// Decodes at a quarter of the width and height, which is one sixteenth of the
	   			// pixels.
	   			options.inSampleSize = 4;
	   			Bitmap bm = BitmapFactory.decodeFile(temp.getPath(),options);
	   			if(bm != null){
	   				// The three adds happen together, which keeps the vectors aligned by index.
	   				if(isNumeric(temp_Sp[1])){
			   			mImage.add(bm);
			   			mImgName.add(temp_Sp[0]);
			   			mFileSize.add(Integer.parseInt(temp_Sp[1]));
	   				}
	   			}
	        }
    	}
		}

		isEnd = true;
		// run ends with isRun cleared, the same as calling stopThread.
		stopThread();
	}
	
	public void startThread() {
		isRun = true;
	}

	public void stopThread() {
		isRun = false;
	}
	
	/**
	 * True when every character is an ASCII digit; the pattern is compiled again on each call.
	 */
	public boolean isNumeric(String str){
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}
}
