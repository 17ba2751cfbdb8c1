package com.flurry.android;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Flurry's ads SDK (its ad servers are not reachable here): fetchAd gives the space
 * a blank ad and tells the listener; displayAd opens and closes a fetched ad, or reports that the
 * space has none.
 */
public class FlurryAds
{
	private static final String TAG = "FlurryAds";
	private static FlurryAdListener listener = null;
	private static final Set<String> fetchedSpaces = new HashSet<String>();

	public static void setAdListener(FlurryAdListener adListener)
	{
		listener = adListener;
	}

	public static void initializeAds(Context context)
	{
		Log.d(TAG, "initializeAds");
	}

	public static void setUserCookies(Map<String, String> cookies)
	{
		Log.d(TAG, "setUserCookies " + cookies);
	}

	public static boolean isAdAvailable(Context context, String adSpace, FlurryAdSize size, long timeout)
	{
		return fetchedSpaces.contains(adSpace);
	}

	public static void fetchAd(Context context, String adSpace, ViewGroup container, FlurryAdSize size)
	{
		Log.d(TAG, "fetchAd " + adSpace);
		fetchedSpaces.add(adSpace);
		// This answers at once, unlike Flurry, whose fetch answers later, so setAdListener must
		// come first.
		listener.spaceDidReceiveAd(adSpace);
	}

	public static void displayAd(Context context, String adSpace, ViewGroup container)
	{
		Log.d(TAG, "displayAd " + adSpace);
		if (!fetchedSpaces.remove(adSpace))
			listener.spaceDidFailToReceiveAd(adSpace);
		else if (listener.shouldDisplayAd(adSpace, FlurryAdType.WEB_TAKEOVER))
		{
			listener.onAdOpened(adSpace);
			listener.onRendered(adSpace);
			listener.onAdClosed(adSpace);
		}
	}
}
