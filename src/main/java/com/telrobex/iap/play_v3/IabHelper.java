/*
 * Wraps the Play Store's version-3 billing service. startSetup binds the service and sets
 * setupDone when the service reports in-app support; listing, consuming and purchasing throw
 * before that. Listing and consuming call the service on an AsyncTask and call their listener from
 * onPostExecute. A purchase keeps one open flow in the purchase fields: launchPurchaseFlow fills
 * them, the activity passes the result to handleActivityResult, and finishPurchase clears the
 * listener and reports, so only one purchase can be under way at a time.
 */
package com.telrobex.iap.play_v3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing, version 3. Binds the Play Store's billing service, then lists the
 * owned items, buys through the Play Store's purchase screen and consumes what was bought. The
 * service calls that may block run in the background; listeners are called on the main thread.
 */
public class IabHelper
{
	/**
	 * Response codes that are compared here. Any other code from the service is carried unchanged
	 * in the IabResult.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	/**
	 * Sent with every service call; setup checks that the service supports this version for in-app
	 * items.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	/**
	 * Present in a getPurchases answer while more owned items remain; queryPurchases passes it
	 * back to get the next page.
	 */
	static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeMultiFinishedListener
	{
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	private Context context;
	private boolean debugLogging = false;
	/**
	 * Set from the binder in onServiceConnected and set to null in onServiceDisconnected.
	 */
	private IInAppBillingService service = null;
	/**
	 * True only after the service said in-app billing v3 is supported; the listing, consuming and
	 * purchase operations check it first.
	 */
	private boolean setupDone = false;

	// The purchase flow under way: its request code, listener and sku
	private int purchaseRequestCode = 0;
	/**
	 * Non-null exactly while a purchase flow waits for its answer. launchPurchaseFlow's refusal
	 * and handleActivityResult's match test both rest on it.
	 */
	private OnIabPurchaseFinishedListener purchaseListener = null;
	private String purchasingSku = null;

	/**
	 * publicKey is the app's Play Store key for checking purchase signatures here; GameActivity
	 * passes none and hands the signed data and signature to the engine instead.
	 */
	public IabHelper(Context ctx, String publicKey)
	{
		// Keeps the application context, which outlives the activity that made the helper; the
		// service is bound on this context.
		context = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable)
	{
		debugLogging = enable;
	}

	private void logDebug(String msg)
	{
		if (debugLogging)
			Log.d("IabHelper", msg);
	}

	private void checkSetupDone(String operation)
	{
		if (!setupDone)
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}

	/**
	 * Binds the billing service and checks that it supports in-app items. With no billing service
	 * on the device the listener gets a failure at once.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		logDebug("Starting in-app billing setup.");
		ServiceConnection serviceConnection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				service = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				try
				{
					// A remote call. Its response code becomes the setup result, so a code other
					// than OK reaches the listener unchanged and leaves setupDone false.
					int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Setup successful." : "Billing v" + API_VERSION + " is not supported.");
				}
				catch (RemoteException e)
				{
					result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "RemoteException while setting up in-app billing: " + e);
				}
				setupDone = result.isSuccess();
				logDebug("Setup finished: " + result);
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				logDebug("Billing service disconnected.");
				service = null;
			}
		};

		// The explicit package means only the Play Store's billing service is bound. If no service
		// answers the intent, bindService is not tried. Either that case or a false return from
		// bindService gives the listener the unavailable result at once, on the caller's thread.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		if (context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
				|| !context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE))
		{
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/**
	 * Lists the owned in-app items in the background.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		checkSetupDone("queryInventory");
		// Created on the caller's thread and filled in the background. The listener gets it even
		// after a failure, holding the pages read before the failure.
		final Inventory inventory = new Inventory();
		new AsyncTask<Void, Void, IabResult>()
		{
			@Override
			protected IabResult doInBackground(Void... params)
			{
				return queryPurchases(inventory);
			}

			@Override
			protected void onPostExecute(IabResult result)
			{
				listener.onQueryInventoryFinished(result, inventory);
			}
		}.execute();
	}

	private IabResult queryPurchases(Inventory inventory)
	{
		String continuationToken = null;
		try
		{
			do
			{
				Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
				int response = owned.getInt(RESPONSE_CODE);
				if (response != BILLING_RESPONSE_RESULT_OK)
					return new IabResult(response, "Error querying owned items.");

				ArrayList<String> data = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
				ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
				// The data and signature lists are parallel: entry i of each belongs to the same
				// purchase.
				for (int i = 0; i < data.size(); ++i)
					inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
				// A missing or empty token ends the loop. For example, a first page with a token
				// and a second page without one makes two getPurchases calls.
				continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
			}
			while (!TextUtils.isEmpty(continuationToken));
		}
		catch (RemoteException e)
		{
			return new IabResult(BILLING_RESPONSE_RESULT_ERROR, "RemoteException while querying owned items: " + e);
		}
		catch (JSONException e)
		{
			// Reached when an item's data is not a JSON object with a productId, as the Purchase
			// constructor requires. Items added before it stay in the inventory.
			return new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Bad purchase data from the billing service: " + e);
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/**
	 * Consumes the purchases in the background; the results come in the order of the purchases.
	 */
	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener)
	{
		checkSetupDone("consume");
		new AsyncTask<Void, Void, List<IabResult>>()
		{
			@Override
			protected List<IabResult> doInBackground(Void... params)
			{
				// Purchases are consumed one after another in list order, so results.get(i)
				// belongs to purchases.get(i). A failed consume does not stop the rest.
				List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase purchase : purchases)
					results.add(consume(purchase));
				return results;
			}

			@Override
			protected void onPostExecute(List<IabResult> results)
			{
				listener.onConsumeMultiFinished(purchases, results);
			}
		}.execute();
	}

	private IabResult consume(Purchase purchase)
	{
		try
		{
			// Consumes by the purchase token. A Purchase made from a sku alone has an empty token.
			int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
			logDebug("Consuming " + purchase.getSku() + ": response " + response);
			return new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
					? "Consumed " + purchase.getSku() : "Error consuming " + purchase.getSku());
		}
		catch (RemoteException e)
		{
			return new IabResult(BILLING_RESPONSE_RESULT_ERROR, "RemoteException while consuming " + purchase.getSku() + ": " + e);
		}
	}

	/**
	 * Opens the Play Store's purchase screen for the sku; its answer comes back through the
	 * activity's onActivityResult, which hands it to handleActivityResult. Refused while an
	 * earlier purchase flow waits for its answer.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		checkSetupDone("launchPurchaseFlow");
		// Only one flow at a time: a second launch before the first has finished throws instead of
		// replacing the listener.
		if (purchaseListener != null)
			throw new IllegalStateException("A purchase flow for " + purchasingSku + " is open. Can't buy " + sku);
		// The fields are set before the service call so that finishPurchase, called on each
		// failure below, has a listener and a sku to report.
		purchaseRequestCode = requestCode;
		purchaseListener = listener;
		purchasingSku = sku;
		try
		{
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				// A refused buy intent ends the flow at once with the service's code and a
				// Purchase that carries only the sku.
				finishPurchase(new IabResult(response, "Unable to buy " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			logDebug("Launching the purchase screen for " + sku + ", request code " + requestCode);
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (IntentSender.SendIntentException e)
		{
			finishPurchase(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to send the purchase intent: " + e), null);
		}
		catch (RemoteException e)
		{
			finishPurchase(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "RemoteException while launching the purchase flow: " + e), null);
		}
	}

	/**
	 * Takes the purchase screen's answer. Returns false for a request code that is not the
	 * purchase flow's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A result with another request code, or one that arrives when no flow is open, is left to
		// the caller.
		if (requestCode != purchaseRequestCode || purchaseListener == null)
			return false;

		// A missing response code in the data counts as OK, but missing data counts as an error.
		int response = data != null ? data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK) : BILLING_RESPONSE_RESULT_ERROR;
		String purchaseData = data != null ? data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA) : null;
		// Cancellation is checked first, so a canceled screen reports USER_CANCELED whatever code
		// the data holds.
		if (resultCode == Activity.RESULT_CANCELED)
		{
			finishPurchase(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase canceled."), null);
		}
		else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK || purchaseData == null)
		{
			// Keeps the service's code when it is not OK. Otherwise, for example RESULT_OK with no
			// purchase data, the code becomes ERROR.
			finishPurchase(new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : BILLING_RESPONSE_RESULT_ERROR,
					"Problem purchasing item."), null);
		}
		else
		{
			try
			{
				Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
				finishPurchase(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful."), purchase);
			}
			catch (JSONException e)
			{
				finishPurchase(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Bad purchase data: " + e), null);
			}
		}
		return true;
	}

	/** Ends the purchase flow; a purchase that did not go through still carries its sku. */
	private void finishPurchase(IabResult result, Purchase purchase)
	{
		// The listener is cleared before it is called, so it can launch a new purchase flow from
		// its callback without being refused.
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		logDebug("Purchase flow finished: " + result);
		listener.onIabPurchaseFinished(result, purchase != null ? purchase : new Purchase(ITEM_TYPE_INAPP, purchasingSku));
	}
}
