/*
 * Encodes and decodes a 32-byte header made of eight 4-byte fields, the last being the int sum of
 * the other seven. The constructors compute that sum. getBytes writes the fields big-endian,
 * ByteBuffer's default; Bytes2Data reads them back, and checkHeader then recomputes the sum and
 * compares it.
 */
package com.velrolia;

import java.nio.ByteBuffer;

public class SocketCmdStatusHeader {
	
	private static final String tag = "SocketCmdStatusHeader";
	
	int version = 0x20170316;
	byte[] keyword = new byte[4];
	int dataLength = 0x0;
	int sourceId = 0;
	int targetId = 0;
	int reserve1 = 0x0;
	int reserve2 = 0x0;
	int checkSum;
	
	SocketCmdStatusHeader()
	{
		dataLength = 0x0;
		sourceId = 0;
		targetId = 0;
		reserve1 = 0x0;
		reserve2 = 0x0;
		
		checkSum = version + ByteUtil.byte2Int(keyword) + dataLength + sourceId + targetId + reserve1 + reserve2;
	}
	
	SocketCmdStatusHeader(byte[] key, int len, int srcId, int trgId)
	{
		// The caller's array is stored as is, so a later Bytes2Data writes into it. It must hold 4
		// bytes for the later fields to land at their offsets.
		keyword = key;
		dataLength = len;
		sourceId = srcId;
		targetId = trgId;
		reserve1 = 0x0;
		reserve2 = 0x0;
		
		checkSum = version + ByteUtil.byte2Int(keyword) + dataLength + sourceId + targetId + reserve1 + reserve2;
	}
	
	public byte[] getBytes()
	{
		// 8 int fields of 4 bytes each
		ByteBuffer buf = ByteBuffer.allocate(32);
		
		buf.putInt(version);
		buf.put(keyword);
		buf.putInt(dataLength);
		buf.putInt(sourceId);
		buf.putInt(targetId);
		buf.putInt(reserve1);
		buf.putInt(reserve2);
		buf.putInt(checkSum);
		
		return buf.array();
	}
	
	public void Bytes2Data(byte[] b)
	{
		// Reads at absolute offsets 0 to 28 without moving the buffer, so b must hold at least 32
		// bytes. Version and checkSum are taken as received.
		ByteBuffer buf = ByteBuffer.wrap(b); 
		int pos = buf.position();
		
		version = buf.getInt(pos);
		pos += 4;
		
		keyword[0] = buf.get(pos);
		keyword[1] = buf.get(pos + 1);
		keyword[2] = buf.get(pos + 2);
		keyword[3] = buf.get(pos + 3);
		pos += 4;
		
		dataLength = buf.getInt(pos);
		pos += 4;
		
		sourceId = buf.getInt(pos);
		pos += 4;
		
		targetId = buf.getInt(pos);
		pos += 4;
		
		reserve1 = buf.getInt(pos);
		pos += 4;
		
		reserve2 = buf.getInt(pos);
		pos += 4;
		
		checkSum = buf.getInt(pos);
		pos += 4;
	}
	
	public boolean checkHeader()
	{
		// Int addition wraps the same way here as in the constructors, so a header that getBytes
		// wrote and Bytes2Data read back still matches.
		int sum = version + ByteUtil.byte2Int(keyword) + dataLength + sourceId + targetId + reserve1 + reserve2;
		
		if (sum == checkSum) 
			return true;
		else
			return false;
	}
}
