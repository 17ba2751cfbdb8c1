package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Flurry's analytics (its servers are not reachable here): logs sessions and events.
 */
public class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey)
	{
		Log.d(TAG, "onStartSession " + apiKey);
	}

	public static void onEndSession(Context context)
	{
		Log.d(TAG, "onEndSession");
	}

	public static void logEvent(String eventId)
	{
		Log.d(TAG, "logEvent " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters)
	{
		Log.d(TAG, "logEvent " + eventId + " " + parameters);
	}
}
