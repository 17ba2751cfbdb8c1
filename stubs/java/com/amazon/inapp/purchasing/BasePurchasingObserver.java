package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * Stand-in for Amazon's in-app purchasing SDK (not served here): the observer base class that
 * PurchasingManager hands its answers to.
 */
public abstract class BasePurchasingObserver
{
	public BasePurchasingObserver(Context context)
	{
	}

	public void onGetUserIdResponse(GetUserIdResponse response)
	{
	}

	public void onPurchaseResponse(PurchaseResponse response)
	{
	}
}
