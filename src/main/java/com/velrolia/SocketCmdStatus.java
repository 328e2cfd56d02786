/*
 * Holds ids and status values for the record, thumbnail, image and data channels. initStatus seeds
 * all eight source and target ids with one shared random number.
 */
package com.velrolia;

import java.util.Random;

public class SocketCmdStatus {
	public static final int minValue = 1;
	public static final int maxValue = 10000000;
	
	// Record
	int sId_Record = 0;
	int tId_Record = 0;
	int recStatus = 0;
	int f_recStatus = 0;
	int p_recStatus = 0;
	int recLock = 0;
	boolean isSendRecM = false;
	
	// Thumbnail
	int sId_Thumbnail = 0;
	int tId_Thumbnail = 0;
	int thmStatus = 0;
	boolean isSendThmM = false;
	
	// Image
	int sId_Image = 0;
	int tId_Image = 0;
	int imgStatus = 0;
	boolean isSendImgM = false;
	
	// Data
	int sId_Data = 0;
	int tId_Data = 0;
	int dataStatus = 0;
	
	public void initStatus()
	{
		Random rand = new Random();
		// nextInt(10000000) yields 0 to 9999999, so adding minValue gives 1 to 10000000 inclusive.
		int currSeqNo = rand.nextInt((maxValue - minValue) + 1) + minValue;
		
		sId_Record = currSeqNo;
		tId_Record = currSeqNo;
		sId_Thumbnail = currSeqNo;
		tId_Thumbnail = currSeqNo;
		sId_Image = currSeqNo;
		tId_Image = currSeqNo;
		sId_Data = currSeqNo;
		tId_Data = currSeqNo;
	}
}
