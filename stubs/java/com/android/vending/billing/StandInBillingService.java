package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Play Store's billing service (the Play Store is not on this machine), for a
 * test to bind through Robolectric. It answers unpaid: nothing is owned, and a buy opens the
 * purchase screen, whose answer is paid only through the test's call to pay(). A paid item stays
 * owned until it is consumed. Its signature is a digest of the data, not a Play Store signature.
 */
public class StandInBillingService extends IInAppBillingService.Stub
{
	private static final String TAG = "PlayBilling";
	private final Context context;
	/** Owned purchases' data by purchase token. */
	private final Map<String, String> owned = new LinkedHashMap<String, String>();
	private String buyingPackage = null;
	private String buyingSku = null;

	public StandInBillingService(Context context)
	{
		this.context = context;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		Log.d(TAG, "isBillingSupported " + apiVersion + " " + packageName + " " + type);
		// Only "inapp" at API 3 gets 0; "subs", which the Play Store can support, gets 3 here.
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Log.d(TAG, "getBuyIntent " + packageName + " " + sku);
		buyingPackage = packageName;
		buyingSku = sku;
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		Bundle answer = new Bundle();
		// This is always 0, even for an owned, unconsumed sku, where the Play Store answers 7.
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Log.d(TAG, "getPurchases " + packageName + " " + type + ": " + owned.size() + " owned");
		ArrayList<String> data = new ArrayList<String>(owned.values());
		ArrayList<String> signatures = new ArrayList<String>();
		for (String item : data)
			signatures.add(sign(item));
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		// The Play Store also returns INAPP_PURCHASE_ITEM_LIST.
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		boolean wasOwned = owned.remove(purchaseToken) != null;
		Log.d(TAG, "consumePurchase " + purchaseToken + (wasOwned ? ": consumed" : ": not owned"));
		return wasOwned ? 0 : 8;
	}

	/** Test hook: the purchase screen's paid answer for the item being bought. */
	public Intent pay() throws JSONException
	{
		String token = UUID.randomUUID().toString();
		String data = new JSONObject().put("packageName", buyingPackage).put("productId", buyingSku)
				.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("purchaseToken", token).toString();
		owned.put(token, data);
		Log.d(TAG, "paid " + buyingSku);
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", sign(data));
	}

	private static String sign(String data)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
			return android.util.Base64.encodeToString(digest, android.util.Base64.NO_WRAP);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
