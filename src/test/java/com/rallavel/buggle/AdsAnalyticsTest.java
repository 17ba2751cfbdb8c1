/*
 * Robolectric tests of the activity's ad, offer-wall, analytics and purchase-tracking calls. Each
 * test starts the game and calls the activity as the engine would. It then compares, in order, the
 * entries returned by Engine.calls or Engine.logs.
 */
package com.rallavel.buggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telrobex.app.GameActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsAnalyticsTest
{
	@Test
	public void flurryAdsAreFetchedShownAndReported()
	{
		BuggleActivity activity = Engine.startGame().get();
		// Queueing an interstitial makes it ready and reports onFlurryAdReady. Showing it
		// completes it and clears readiness, so the second show finds none and reports
		// onFlurryAdNotAvailable.
		activity.queueFlurryAd("interstitial");
		assertTrue(activity.isFlurryAdReady("interstitial"));
		assertFalse(activity.isFlurryAdReady("normal"));
		activity.showFlurryAd("interstitial");
		assertFalse(activity.isFlurryAdReady("interstitial"));
		activity.showFlurryAd("interstitial");
		// A banner queued under the name banner is reported and checked under the name normal.
		activity.queueFlurryAd("banner");
		assertTrue(activity.isFlurryAdReady("normal"));
		assertEquals(Arrays.asList("onFlurryAdReady(\"interstitial\")", "onFlurryAdComplete(\"interstitial\", false)",
				"onFlurryAdNotAvailable(\"interstitial\")", "onFlurryAdReady(\"normal\")"), Engine.calls("onFlurryAd"));
		activity.setFlurryUserId("u1");
		assertTrue(Engine.logs("FlurryAds").contains("setUserCookies {user_id=u1}"));
	}

	@Test
	public void interstitialsAndTheOfferWall()
	{
		// Built with setup so the Tapjoy connect request made as the activity starts is already in
		// the log.
		BuggleActivity activity = Robolectric.buildActivity(BuggleActivity.class).setup().get();
		assertTrue(Engine.logs("Tapjoy").contains("requestTapjoyConnect standin-tj-id-play {}"));
		activity.showChartboostInterstitial();
		assertTrue(Engine.logs("TacoGameApp").contains("DID DISPLAY INTERSTITIAL: Default"));
		activity.showAppSponsorInterstitial();
		assertEquals(Arrays.asList("presentAd standin-zone"), Engine.logs("AppSponsor"));
		activity.setTapjoyUserId("u1");
		activity.showTapjoyOfferwall();
		// subList(1, 3) skips the connect request logged at start.
		assertEquals(Arrays.asList("setUserID u1", "showOffers"), Engine.logs("Tapjoy").subList(1, 3));
		activity.onBackPressed();

		// These device settings send a second activity down the Amazon path. The AppSponsor
		// interstitial is not presented again, Tapjoy connects with the Amazon id and the
		// advertising-id check disabled, and Chartboost records an Amazon purchase.
		ShadowBuild.setManufacturer("Amazon");
		ShadowBuild.setModel("KFTT");
		BuggleActivity onAmazon = Robolectric.buildActivity(BuggleActivity.class).setup().get();
		onAmazon.showAppSponsorInterstitial();
		assertEquals(1, Engine.logs("AppSponsor").size());
		assertTrue(Engine.logs("Tapjoy").contains("requestTapjoyConnect standin-tj-id-amazon {disable_advertising_id_check=true}"));
		onAmazon.notifyChartboostOfPurchase("gems", 0.99);
		assertEquals(Arrays.asList("Amazon purchase gems IAP 0.99 USD"), Engine.logs("CBAnalytics"));
		// The Amazon finding lives in a static field, so it is set back to false for later tests
		// in the same process.
		ReflectionHelpers.setStaticField(GameActivity.class, "_isAmazonInstall", false);
	}

	@Test
	public void mixpanelEventsCarryTheirParamsAndAreFlushedOnDestroy() throws JSONException
	{
		// The controller is kept so that the destroy below can flush the queued Mixpanel events.
		ActivityController<BuggleActivity> controller = Engine.startGame();
		BuggleActivity activity = controller.get();
		activity.mixpanelSetUserId("u1");
		activity.mixpanelCreateAlias("bugfan", "u1");
		activity.mixpanelEventPushParam("level", "3");
		activity.mixpanelEvent("won");
		activity.mixpanelEvent("lost");
		activity.mixpanelStartTimedEvent("round");
		activity.mixpanelEvent("round");
		// Nothing is sent before destroy. The four events sent then are the alias, won, lost and
		// the timed round.
		assertTrue(flushedEvents().isEmpty());
		controller.pause().stop().destroy();

		List<JSONObject> flushed = flushedEvents();
		assertEquals(4, flushed.size());
		assertEquals("bugfan", flushed.get(0).getJSONObject("properties").getString("alias"));
		JSONObject won = flushed.get(1);
		assertEquals("won", won.getString("event"));
		assertEquals("3", won.getJSONObject("properties").getString("level"));
		assertEquals("u1", won.getJSONObject("properties").getString("distinct_id"));
		// A pushed param goes only with the next event, so lost has no level.
		assertFalse(flushed.get(2).getJSONObject("properties").has("level"));
		// A timed event carries a $duration when it is sent under the same name.
		assertTrue(flushed.get(3).getJSONObject("properties").getDouble("$duration") >= 0);
	}

	/**
	 * Collects the JSON of each Mixpanel log line that starts with flush, in log order.
	 */
	private static List<JSONObject> flushedEvents() throws JSONException
	{
		List<JSONObject> events = new ArrayList<JSONObject>();
		for (String message : Engine.logs("Mixpanel"))
			if (message.startsWith("flush "))
				events.add(new JSONObject(message.substring("flush ".length())));
		return events;
	}

	@Test
	public void analyticsEventsAndPurchaseTracking()
	{
		BuggleActivity activity = Engine.startGame().get();
		activity.flurryEventPushParam("level", "3");
		activity.flurryEvent("won");
		activity.flurryEvent("lost");
		// Flurry params likewise go only with the next event.
		assertEquals(Arrays.asList("logEvent won {level=3}", "logEvent lost"), Engine.logs("FlurryAgent"));
		activity.notifyAppsFlyerOfInstall(true);
		activity.notifyAppsFlyerOfPurchase("gems", 0.99);
		assertEquals(Arrays.asList("sendTracking com.rallavel.buggle", "sendTrackingWithEvent purchase 0.99"), Engine.logs("AppsFlyer"));
		activity.notifyChartboostOfPurchase("gems", 0.99);
		assertEquals(Arrays.asList("Google Play purchase gems IAP 0.99 USD"), Engine.logs("CBAnalytics"));
	}
}
