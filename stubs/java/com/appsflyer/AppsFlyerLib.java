package com.appsflyer;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for AppsFlyer's tracking SDK (its servers are not reachable here): logs what it is
 * told to track.
 */
public class AppsFlyerLib
{
	private static final String TAG = "AppsFlyer";

	public static void setAppsFlyerKey(String key)
	{
		Log.d(TAG, "setAppsFlyerKey " + key);
	}

	public static void sendTracking(Context context)
	{
		Log.d(TAG, "sendTracking " + context.getPackageName());
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue)
	{
		Log.d(TAG, "sendTrackingWithEvent " + eventName + " " + eventValue);
	}
}
