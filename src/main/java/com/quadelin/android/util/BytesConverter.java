package com.quadelin.android.util;

public class BytesConverter {
	private static final char[] HEXA_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * Two lower-case hex characters per byte, e.g. a 20-byte SHA-1 digest gives 40 characters.
	 */
	public static String toHexaString(final byte[] bytes) {
		final StringBuilder hexa = new StringBuilder(bytes.length * 2);
		for (final byte b : bytes) {
			hexa.append(HEXA_DIGITS[(b >> 4) & 0x0f]).append(HEXA_DIGITS[b & 0x0f]);
		}
		return hexa.toString();
	}
}
