/*
 * Builds and parses a 16-byte command header: version, four keyword bytes, payload length and a
 * checksum, each int big-endian as ByteBuffer writes by default. The checksum is the int sum of
 * the other three fields, wrapping on overflow, so checkHeader can validate a header filled by
 * Bytes2Data.
 */
package com.velrolia;

import java.nio.ByteBuffer;

public class SocketCommandHeader
{
	byte[] keyword = new byte[4];
	int version = 0x20160311;
	int dataLength;
	int checkSum;
	private static final String tag = "SocketCommandHeader";

	SocketCommandHeader()
	{
		this.dataLength = 0;
		checkSum = version + ByteUtil.byte2Int(keyword) + dataLength;
	}

	SocketCommandHeader(byte[] keyword, int dataLength)
	{
		this.keyword = keyword;
		this.dataLength = dataLength;
		checkSum = version + ByteUtil.byte2Int(keyword) +  dataLength;
	}

	public byte[] getBytes()
	{
		ByteBuffer dbuf = ByteBuffer.allocate(16);
		dbuf.putInt(version);
		dbuf.put(keyword);
		dbuf.putInt(dataLength);
		dbuf.putInt(checkSum);
		return dbuf.array();
	}

	public void Bytes2Data(byte[] byteArray)
	{
		ByteBuffer dbuf = ByteBuffer.wrap(byteArray);
		// Reads at absolute offsets 0, 4, 8 and 12, so the buffer position never moves; input
		// shorter than 16 bytes throws IndexOutOfBoundsException.
		int byteArrayPtrPosition = dbuf.position();

		this.version = dbuf.getInt(byteArrayPtrPosition);
		byteArrayPtrPosition += 4;

		this.keyword[0] = dbuf.get(byteArrayPtrPosition);
		this.keyword[1] = dbuf.get(byteArrayPtrPosition + 1);
		this.keyword[2] = dbuf.get(byteArrayPtrPosition + 2);
		this.keyword[3] = dbuf.get(byteArrayPtrPosition + 3);
		byteArrayPtrPosition += 4;

		this.dataLength = dbuf.getInt(byteArrayPtrPosition);
		byteArrayPtrPosition += 4;
		this.checkSum = dbuf.getInt(byteArrayPtrPosition);
		byteArrayPtrPosition += 4;
	}

	public boolean checkHeader()
	{
		int dataCheckSum = version + ByteUtil.byte2Int(keyword) +  dataLength;
		if (dataCheckSum == checkSum)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

}
