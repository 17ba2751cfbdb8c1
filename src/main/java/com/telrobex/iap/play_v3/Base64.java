package com.telrobex.iap.play_v3;

/**
 * Base64 text of binary data, standard alphabet, on one line.
 */
public class Base64
{
	public static String encode(byte[] source)
	{
		// NO_WRAP keeps long output on one line, with no line breaks.
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
