/*
 * Static helpers that convert between signed bytes, little-endian byte arrays of 2, 4 and 8 bytes,
 * and boolean flags. Each array reader takes index 0 as the least significant byte and each writer
 * emits it first, so a reader undoes its matching writer.
 */
package mellerel.doc.reader.eu;

import android.util.Log;

/**
 * 类型管理类
 */
public class TypeManager {
	/**
	 * 有符号byte转化为无符号short
	 */
	public static short byte2Short(byte by) {
		// Adds 256 to negative bytes to read them as unsigned: -1 gives 255 and -128 gives 128.
		return by >= 0 ? (short) by : (short) (by + 256);
	}

	/**
	 * 有符号byte转化为无符号int
	 */
	public static int byte2Int(byte by) {
		return byte2Short(by);
	}

	/**
	 * 小端模式
	 */
	public static short byteArray2Short(byte[] byteValue) {
		// Builds the high byte, then the low one: {0x34, 0x12} gives 0x1234. A high byte of 0x80
		// or more wraps negative, so {0x00, 0xFF} gives -256. An array shorter than two fails on
		// index 1 first, and the catch returns 0.
		short intValue = 0;
		try {
			intValue = TypeManager.byte2Short(byteValue[1]);
			intValue = (short) ((intValue << 8) + byte2Short(byteValue[0]));
		} catch (Exception ex) {
			Log.e("Exception", ex.getMessage());
		}
		return intValue;
	}

	/**
	 * 小端模式
	 */
	public static byte[] short2ByteArray(short s) {
		byte[] bTemp = new byte[2];
		for (int i = 0; i < bTemp.length; i++) {
			// The shift is i*8, so 0x1234 yields {0x34, 0x12}.
			bTemp[i] = (byte) ((s >> (i << 3)) & 0xFF);
		}
		return bTemp;
	}

	/**
	 * 小端模式
	 */
	public static int byteArray2Int(byte[] byteValue) {
		int intValue = 0;
		try {
			// Reads from the top index down, so a shorter array fails on index 3 before anything
			// is added and the method returns 0.
			intValue = TypeManager.byte2Int(byteValue[3]);
			intValue = (intValue << 8) + TypeManager.byte2Int(byteValue[2]);
			intValue = (intValue << 8) + TypeManager.byte2Int(byteValue[1]);
			intValue = (intValue << 8) + TypeManager.byte2Int(byteValue[0]);
		} catch (Exception ex) {
			Log.e("Exception", ex.getMessage());
		}
		return intValue;
	}

	/**
	 * 小端模式
	 */
	public static byte[] int2ByteArray(int i) {
		byte[] bTemp = new byte[4];
		for (int j = 0; j < bTemp.length; j++) {
			bTemp[j] = (byte) ((i >> (j << 3)) & 0xFF);
		}
		return bTemp;
	}

	/**
	 * 小端模式
	 */
	public static long byteArray2Long(byte[] byteValue) {
		long intValue = 0;
		try {
			intValue = TypeManager.byte2Int(byteValue[7]);
			intValue = (intValue << 8) + TypeManager.byte2Int(byteValue[6]);
			intValue = (intValue << 8) + TypeManager.byte2Int(byteValue[5]);
			intValue = (intValue << 8) + TypeManager.byte2Int(byteValue[4]);
			intValue = (intValue << 8) + TypeManager.byte2Int(byteValue[3]);
			intValue = (intValue << 8) + TypeManager.byte2Int(byteValue[2]);
			intValue = (intValue << 8) + TypeManager.byte2Int(byteValue[1]);
			intValue = (intValue << 8) + TypeManager.byte2Int(byteValue[0]);
		} catch (Exception ex) {
			Log.e("Exception", ex.getMessage());
		}
		return intValue;
	}

	/**
	 * 小端模式
	 */
	public static byte[] long2ByteArray(long l) {
		byte[] bTemp = new byte[8];
		for (int i = 0; i < bTemp.length; i++) {
			bTemp[i] = (byte) ((l >> (i << 3)) & 0xFF);
		}
		return bTemp;
	}

	/***
	 * 布尔型转字节型
	 */
	public static byte bool2Byte(boolean bo) {
		return (byte) (bo ? 1 : 0);
	}

	/***
	 * 字节型转布尔型 0:false 其他:true
	 */
	public static boolean byte2Bool(byte by) {
		// Any nonzero byte, negative ones included, counts as true.
		return byte2Int(by) != 0;
	}

	/***
	 * 布尔型转int型
	 */
	public static int bool2Int(boolean bo) {
		return bo ? 1 : 0;
	}

	/***
	 * int型转布尔型 0:false 其他:true
	 */
	public static boolean int2Bool(int nValue) {
		return nValue != 0;
	}
}
