package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Libraries.CBLogging;

/**
 * Stand-in for Chartboost's ads SDK (its ad servers are not reachable here): a shown
 * interstitial is blank and stays on screen until onBackPressed closes it, telling the delegate.
 */
public class Chartboost
{
	private static final String TAG = "Chartboost";
	private static ChartboostDelegate delegate = null;
	private static String shownLocation = null;

	public static void startWithAppId(Activity activity, String appId, String appSignature)
	{
		Log.d(TAG, "startWithAppId " + appId);
	}

	public static void setLoggingLevel(CBLogging.Level level)
	{
		Log.d(TAG, "setLoggingLevel " + level);
	}

	public static void setDelegate(ChartboostDelegate newDelegate)
	{
		delegate = newDelegate;
	}

	public static void onCreate(Activity activity)
	{
		Log.d(TAG, "onCreate");
	}

	public static void onStart(Activity activity)
	{
		Log.d(TAG, "onStart");
	}

	public static void onStop(Activity activity)
	{
		Log.d(TAG, "onStop");
	}

	public static void onDestroy(Activity activity)
	{
		Log.d(TAG, "onDestroy");
	}

	public static void showInterstitial(String location)
	{
		Log.d(TAG, "showInterstitial " + location);
		if (delegate == null || delegate.shouldDisplayInterstitial(location))
		{
			shownLocation = location;
			if (delegate != null)
				delegate.didDisplayInterstitial(location);
		}
	}

	/** Closes a shown interstitial; false when none is shown. */
	public static boolean onBackPressed()
	{
		if (shownLocation == null)
			return false;
		String location = shownLocation;
		shownLocation = null;
		Log.d(TAG, "closed interstitial " + location);
		if (delegate != null)
		{
			delegate.didDismissInterstitial(location);
			delegate.didCloseInterstitial(location);
		}
		return true;
	}
}
