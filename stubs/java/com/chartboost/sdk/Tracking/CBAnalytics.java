package com.chartboost.sdk.Tracking;

import android.util.Log;

/**
 * Stand-in for Chartboost's purchase tracking (its servers are not reachable here): logs each
 * purchase event.
 */
public class CBAnalytics
{
	public static void trackInAppGooglePlayPurchaseEvent(String title, String description, String price, String currency,
			String productID, String purchaseData, String purchaseSignature)
	{
		Log.d("CBAnalytics", "Google Play purchase " + title + " " + description + " " + price + " " + currency);
	}

	public static void trackInAppAmazonStorePurchaseEvent(String title, String description, String price, String currency,
			String productID, String userID, String purchaseToken)
	{
		Log.d("CBAnalytics", "Amazon purchase " + title + " " + description + " " + price + " " + currency);
	}
}
