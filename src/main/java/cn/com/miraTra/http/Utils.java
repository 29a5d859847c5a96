/*
 * Forwards logging to the shared helper and reads two-byte little-endian values from a byte array.
 */
package cn.com.miraTra.http;

import cn.com.miraTra.utils.SinaUtils;

/**
 * Helpers of the HTTP layer.
 */
public class Utils {

	public static void log(Class<?> cls, String msg) {
		SinaUtils.log(cls, msg);
	}

	/**
	 * Unsigned 16-bit little-endian value at offset, so the gzip header bytes 1f 8b give
	 * GZIPInputStream.GZIP_MAGIC.
	 */
	public static int toInt(byte[] b, int offset) {
		// Masking with 0xff stops sign extension of negative bytes; offset + 1 must lie inside the
		// array.
		return (b[offset] & 0xff) | ((b[offset + 1] & 0xff) << 8);
	}

}
