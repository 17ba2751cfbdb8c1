/*
 * Checks the in-app purchase paths of BuggleActivity: Google Play billing, served by a
 * StandInBillingService that Robolectric binds for the billing intent, and the Amazon path used
 * when Build reports an Amazon device. Results are read from the engine call log through Engine,
 * and buy drives one purchase screen from launch to answer. After each test the static
 * _isAmazonInstall flag of GameActivity is set back to false.
 */
package com.rallavel.buggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.vending.billing.StandInBillingService;
import com.telrobex.app.GameActivity;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest
{
	@After
	public void forgetTheAmazonInstall()
	{
		ReflectionHelpers.setStaticField(GameActivity.class, "_isAmazonInstall", false);
	}

	/** Makes the stand-in the device's Play Store billing service, as Robolectric binds it. */
	private static StandInBillingService installPlayBilling()
	{
		Application app = RuntimeEnvironment.getApplication();
		StandInBillingService billing = new StandInBillingService(app);
		// The ResolveInfo lets a query for this intent find a service, and the second registration
		// makes bindService for it connect to billing.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "BillingService";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "BillingService"), billing);
		// AsyncTask work runs at once on the calling thread, so its results are logged before the
		// test continues.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return billing;
	}

	private static BuggleActivity startGame()
	{
		BuggleActivity activity = Robolectric.buildActivity(BuggleActivity.class).setup().get();
		// Idling runs what startup posted before the test inspects the log.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Buys the sku; the purchase screen answers with the result code and data. */
	private static void buy(BuggleActivity activity, String sku, int resultCode, Intent answer)
	{
		// The earlier request is kept so a newly launched purchase screen can be told from none;
		// it must use request code 35834.
		ShadowActivity.IntentSenderRequest before = shadowOf(activity).getLastIntentSenderRequest();
		activity.issueIap(sku);
		ShadowActivity.IntentSenderRequest screen = shadowOf(activity).getLastIntentSenderRequest();
		assertTrue(screen != before && screen.requestCode == 35834);
		activity.onActivityResult(screen.requestCode, resultCode, answer);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void withoutABillingServicePurchasesStayOff()
	{
		BuggleActivity activity = startGame();
		activity.issueIap("gems");
		// With no billing service, issueIap launches no screen and purchases are never enabled.
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
		assertTrue(Engine.calls("enableInAppPurchases").isEmpty());
	}

	@Test
	public void ownedItemsAreConsumedOnStart() throws JSONException
	{
		StandInBillingService billing = installPlayBilling();
		// A paid item owned before start is reported once at startup, purchases are enabled, and
		// the item is consumed so the owned list is empty; restoreIaps still reports the same
		// purchase text again.
		billing.getBuyIntent(3, "com.rallavel.buggle", "gems", "inapp", "");
		billing.pay();
		BuggleActivity activity = startGame();
		List<String> complete = Engine.calls("googlePlayInAppPurchaseComplete");
		assertEquals(1, complete.size());
		assertTrue(complete.get(0).contains("\"productId\":\"gems\""));
		assertEquals(Arrays.asList("enableInAppPurchases(true)"), Engine.calls("enableInAppPurchases"));
		assertTrue(billing.getPurchases(3, "com.rallavel.buggle", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
		activity.restoreIaps();
		assertEquals(Arrays.asList(complete.get(0), complete.get(0)), Engine.calls("googlePlayInAppPurchaseComplete"));
	}

	@Test
	public void googlePlayPurchasesPaidCancelledFailedAndRestored() throws JSONException
	{
		StandInBillingService billing = installPlayBilling();
		BuggleActivity activity = startGame();
		Engine.clear();

		activity.issueIap("coins");
		ShadowActivity.IntentSenderRequest open = shadowOf(activity).getLastIntentSenderRequest();
		activity.issueIap("gems");
		// While a purchase screen is open, a second issueIap launches nothing.
		assertTrue(open == shadowOf(activity).getLastIntentSenderRequest());
		activity.onActivityResult(open.requestCode, Activity.RESULT_CANCELED, null);
		buy(activity, "coins", Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6));
		// A cancelled screen is reported with 1, and an OK answer carrying RESPONSE_CODE 6 with 4.
		assertEquals(Arrays.asList("reportPurchaseResult(\"coins\", 1)", "reportPurchaseResult(\"coins\", 4)"), Engine.calls());

		Engine.clear();
		activity.issueIap("gems");
		// pay() supplies the answer intent for the purchase; the paid gems are reported and then
		// consumed.
		activity.onActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, billing.pay());
		shadowOf(Looper.getMainLooper()).idle();
		String paid = Engine.last();
		assertTrue(paid.startsWith("googlePlayInAppPurchaseComplete(") && paid.contains("gems"));
		assertTrue(billing.getPurchases(3, "com.rallavel.buggle", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());

		ShadowActivity.IntentSenderRequest last = shadowOf(activity).getLastIntentSenderRequest();
		activity.issueIap("gems");
		// A paid but unconfirmed sku opens no new screen; restoreIaps reports it, and once
		// notifyPurchaseComplete confirms it, restore adds nothing.
		assertTrue(last == shadowOf(activity).getLastIntentSenderRequest());
		activity.restoreIaps();
		assertEquals(Arrays.asList(paid, paid), Engine.calls("googlePlayInAppPurchaseComplete"));
		activity.notifyPurchaseComplete("gems");
		activity.restoreIaps();
		assertEquals(2, Engine.calls("googlePlayInAppPurchaseComplete").size());
	}

	@Test
	public void amazonPurchasesGoThroughPurchasingManager()
	{
		// Manufacturer "Amazon" with model "KFTT" selects the PurchasingManager path, which
		// enables purchases at start.
		ShadowBuild.setManufacturer("Amazon");
		ShadowBuild.setModel("KFTT");
		BuggleActivity activity = startGame();
		assertEquals(Arrays.asList("enableInAppPurchases(true)"), Engine.calls("enableInAppPurchases"));

		Engine.clear();
		activity.issueIap("gems");
		// Without payNextPurchase, a purchase is reported as result 4.
		assertEquals(Arrays.asList("reportPurchaseResult(\"gems\", 4)"), Engine.calls());

		PurchasingManager.payNextPurchase();
		activity.issueIap("gems");
		String paid = Engine.last();
		assertTrue(paid.startsWith("amazonInAppPurchaseComplete(\"gems\", \"standin-amazon-user\", \""));
		activity.issueIap("coins");
		activity.restoreIaps();
		// The coins purchase after the paid gems adds nothing to the log; restore reports the paid
		// gems, and after notifyPurchaseComplete a further restore adds nothing.
		assertEquals(Arrays.asList("reportPurchaseResult(\"gems\", 4)", paid, paid), Engine.calls());
		activity.notifyPurchaseComplete("gems");
		activity.restoreIaps();
		assertEquals(3, Engine.calls().size());
	}
}
