/*
 * Handles Amazon in-app purchasing answers. A successful user-id answer stores the id. A purchase
 * answer either caches the receipt on the activity and reports the sku, id and token to the
 * engine, or warns and reports a failed result for the sku.
 */
package com.telrobex.iap.amazon;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.Receipt;
import com.telrobex.JniApp;
import com.telrobex.app.GameActivity;

/**
 * Takes Amazon's in-app purchasing answers: keeps the user id it is told, and hands each
 * purchase to the engine.
 */
public class AmazonPurchaseObserver extends BasePurchasingObserver
{
	private GameActivity activity;
	/**
	 * Stays empty until a successful user-id answer, so a purchase answered before then is cached
	 * and reported with an empty id.
	 */
	private String userId = "";

	public AmazonPurchaseObserver(GameActivity newActivity)
	{
		super(newActivity);
		activity = newActivity;
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse response)
	{
		if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL)
		{
			userId = response.getUserId();
			JniApp.log("Amazon IAP user id: " + userId);
		}
		else
			JniApp.warn("Amazon IAP: no user id");
	}

	/** A successful purchase is cached until the engine calls notifyPurchaseComplete. */
	@Override
	public void onPurchaseResponse(PurchaseResponse response)
	{
		if (response.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL)
		{
			Receipt receipt = response.getReceipt();
			activity.cacheAmzPurchaseData(receipt.getSku(), receipt.getPurchaseToken(), userId);
			// The arguments are in a different order from the cache call: sku, user id, then
			// token.
			JniApp.amazonInAppPurchaseComplete(receipt.getSku(), userId, receipt.getPurchaseToken());
		}
		else
		{
			JniApp.warn("Amazon IAP: purchase of " + response.getSku() + " " + response.getPurchaseRequestStatus());
			JniApp.reportPurchaseResult(response.getSku(), 4);
		}
	}
}
