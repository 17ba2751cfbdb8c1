package com.google.android.gms.games;

/**
 * Stand-in for Google Play Games' result codes of its screens.
 */
public class GamesActivityResultCodes
{
	public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
