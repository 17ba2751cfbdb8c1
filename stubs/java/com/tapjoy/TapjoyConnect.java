package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

/**
 * Stand-in for Tapjoy's SDK (its servers are not reachable here): connects and logs the user id
 * and offer wall calls.
 */
public class TapjoyConnect
{
	private static final String TAG = "Tapjoy";
	private static TapjoyConnect instance = null;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey, Hashtable<String, Object> flags)
	{
		Log.d(TAG, "requestTapjoyConnect " + appId + " " + flags);
		instance = new TapjoyConnect();
	}

	public static TapjoyConnect getTapjoyConnectInstance()
	{
		return instance;
	}

	public void setUserID(String userId)
	{
		Log.d(TAG, "setUserID " + userId);
	}

	public void showOffers()
	{
		Log.d(TAG, "showOffers");
	}
}
