/*
 * A field written as UTF-8 by StringToByteArray reads back through byteArray2String, because one
 * reserves a closing NUL and the other stops at it.
 */
package com.mm.logic.utility;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Text in the device SDK's fixed, NUL-padded byte fields. */
public class StringUtility {

	/** The UTF-8 text up to the first NUL. */
	public static String byteArray2String(byte[] bytes) {
		int n = 0;
		// Without a NUL, the whole array is read as text.
		while (n < bytes.length && bytes[n] != 0) {
			n++;
		}
		return new String(bytes, 0, n, StandardCharsets.UTF_8);
	}

	/** text in charset in a NUL-padded field of len bytes (cut to len - 1, so a NUL always ends it). */
	public static byte[] StringToByteArray(String text, String charset, int len) {
		byte[] field = new byte[len];
		byte[] bytes = text.getBytes(Charset.forName(charset));
		// len must be at least 1; abc in a 3-byte field becomes a, b and a closing NUL.
		System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, len - 1));
		return field;
	}
}
