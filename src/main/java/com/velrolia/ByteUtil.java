package com.velrolia;

/**
 * Big-endian conversions between ints/longs and bytes, as the camera protocol sends them. An array
 * shorter than the value (such as an empty keyword) gives the value of the bytes it has.
 */
public class ByteUtil {

	public static int byte2Int(byte[] b) {
		int value = 0;
		for (int i = 0; i < b.length && i < 4; i++) {
			value = (value << 8) | (b[i] & 0xFF);
		}
		return value;
	}

	public static byte[] int2Byte(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	public static long byte2Long(byte[] b) {
		long value = 0;
		for (int i = 0; i < b.length && i < 8; i++) {
			value = (value << 8) | (b[i] & 0xFF);
		}
		return value;
	}
}
