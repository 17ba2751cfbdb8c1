package com.amazon.inapp.purchasing;

import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for Amazon's PurchasingManager (Amazon's store is not reachable here). It answers
 * unpaid: every purchase request fails, except the next one after a test calls payNextPurchase.
 */
public class PurchasingManager
{
	private static final String TAG = "AmazonPurchasing";
	private static BasePurchasingObserver observer = null;
	private static boolean payNext = false;

	public static void registerObserver(BasePurchasingObserver newObserver)
	{
		Log.d(TAG, "registerObserver " + newObserver);
		observer = newObserver;
	}

	public static String initiateGetUserIdRequest()
	{
		Log.d(TAG, "initiateGetUserIdRequest");
		// This calls the observer before returning its id, unlike Amazon's SDK, which answers
		// asynchronously.
		observer.onGetUserIdResponse(new GetUserIdResponse(GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, "standin-amazon-user"));
		return UUID.randomUUID().toString();
	}

	public static String initiatePurchaseRequest(String sku)
	{
		Log.d(TAG, "initiatePurchaseRequest " + sku + (payNext ? " (paid by the test)" : " (unpaid)"));
		PurchaseResponse response = payNext
				? new PurchaseResponse(sku, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, new Receipt(sku, UUID.randomUUID().toString()))
				: new PurchaseResponse(sku, PurchaseResponse.PurchaseRequestStatus.FAILED, null);
		payNext = false;
		observer.onPurchaseResponse(response);
		return UUID.randomUUID().toString();
	}

	/** Test hook: the next purchase request is paid. */
	public static void payNextPurchase()
	{
		payNext = true;
	}
}
