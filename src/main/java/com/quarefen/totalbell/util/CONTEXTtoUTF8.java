package com.quarefen.totalbell.util;

import java.io.UnsupportedEncodingException;

public class CONTEXTtoUTF8 {

	/**
	 * Percent-encodes the UTF-8 bytes of every non-ASCII character and leaves ASCII as it is, so
	 * "café bell" gives "caf%C3%A9 bell".
	 */
	public static String toUtf8String(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 128) {
				sb.append(c);
			} else {
				// A surrogate pair is encoded as one character.
				int end = Character.isHighSurrogate(c) && i + 1 < s.length() ? i + 2 : i + 1;
				try {
					byte[] b = s.substring(i, end).getBytes("utf-8");
					for (int j = 0; j < b.length; j++) {
						sb.append('%').append(String.format("%02X", b[j] & 0xff));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				i = end - 1;
			}
		}
		return sb.toString();
	}
}
