/*
 * Robolectric tests of the activity's device services: local notification alarms, GCM registration
 * and pushes, local storage, clipboard, links, social posts, device facts and image conversion.
 * Each test starts the game and calls the activity or a receiver as the engine or the system
 * would. It then checks Robolectric's shadows of the system services or the calls returned by
 * Engine.
 */
package com.rallavel.buggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.ClipboardManager;

import com.telrobex.app.GameActivity;
import com.telrobex.app.GcmIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest
{
	@Test
	public void localNotificationsAreScheduledPostedAndCancelled()
	{
		BuggleActivity activity = Engine.startGame().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// As used here, the arguments are delay in seconds, text, notification id, then repeat
		// kind: 0 fires once and 2 repeats every week.
		activity.scheduleLocalNotification(60, "Your bugs are hungry", 3, 0);
		activity.scheduleLocalNotification(10, "Weekly", 4, 2);
		// The weekly alarm, due after 10 seconds, comes out before the one due after 60.
		ShadowAlarmManager.ScheduledAlarm weekly = alarms.getNextScheduledAlarm();
		// One week is 7 * 24 * 60 * 60 * 1000 = 604800000 ms.
		assertEquals(7L * 24 * 60 * 60 * 1000, weekly.interval);
		ShadowAlarmManager.ScheduledAlarm once = alarms.getNextScheduledAlarm();
		assertEquals(0, once.interval);
		// 60 s is 60000 ms after now on the elapsed-realtime clock.
		assertEquals(SystemClock.elapsedRealtime() + 60000, once.triggerAtTime);

		// Firing the receiver with the alarm's saved intent posts notification id 3, titled with
		// the app name and opening BuggleActivity.
		new BuggleNotificationReceiver().onReceive(activity, shadowOf(once.operation).getSavedIntent());
		Notification posted = shadowOf(notifications).getNotification(3);
		assertEquals("Buggle", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your bugs are hungry", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(BuggleActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

		// An intent with no notification extras posts nothing, so one notification remains.
		new BuggleNotificationReceiver().onReceive(activity, new Intent());
		assertEquals(1, shadowOf(notifications).size());

		activity.scheduleLocalNotification(60, "again", 3, 1);
		activity.scheduleLocalNotification(60, "kept", 5, 0);
		activity.cancelAllLocalNotifications(5);
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	@Test
	public void gcmRegistrationIsKeptPerAppVersion()
	{
		// Runs AsyncTasks inline, so the registration done at start has finished when startGame
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<BuggleActivity> controller = Engine.startGame();
		String id = controller.get().getSharedPreferences("GameActivity", 0).getString("registration_id", "");
		// The stored registration id begins with the package name and a colon.
		assertTrue(id.startsWith("com.rallavel.buggle:"));

		// A pause and resume hands the stored id to the engine once through onGcmIdRcvd.
		controller.pause().resume();
		assertEquals(Arrays.asList("onGcmIdRcvd(\"" + id + "\")"), Engine.calls("onGcmIdRcvd"));

		// Raising the installed version code makes the stored id stale, so the next resume
		// registers again and reports the new id.
		shadowOf(controller.get().getPackageManager()).getInternalMutablePackageInfo("com.rallavel.buggle").versionCode = 2;
		Engine.clear();
		controller.pause().resume();
		String newId = controller.get().getSharedPreferences("GameActivity", 0).getString("registration_id", "");
		assertFalse(id.equals(newId));
		assertEquals(Arrays.asList("onGcmIdRcvd(\"" + newId + "\")"), Engine.calls("onGcmIdRcvd"));
	}

	/**
	 * Sends the push as an ordered broadcast with the GCM receive action and runs the main looper
	 * so receivers handle it. Returns the service intent the receiver started.
	 */
	private static Intent pushedToService(Context app, Intent push)
	{
		app.sendOrderedBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE"), null);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((Application) app).getNextStartedService();
	}

	@Test
	public void aPushThatStartsTheProcessPostsItsNotificationWhileHoldingAWakeLock()
	{
		// The process starts for the push: no activity has named the handlers before the app's start
		ReflectionHelpers.setStaticField(GameActivity.class, "PushHandler", null);
		ReflectionHelpers.setStaticField(GameActivity.class, "GcmIntentServiceClass", null);
		Application app = RuntimeEnvironment.getApplication();
		// Calling the application's onCreate by hand names the handlers again, as a process start
		// would.
		app.onCreate();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent message = pushedToService(app, new Intent().putExtra("id", "7").putExtra("title", "News").putExtra("alert", "New levels"));
		assertEquals(BuggleGcmIntentService.class.getName(), message.getComponent().getClassName());
		// The wake lock is held from the broadcast until the service has handled the message.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		GcmIntentService service = Robolectric.buildService(BuggleGcmIntentService.class, message).create().get();
		// Called by reflection instead of through an IntentService worker thread.
		ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, message));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The push's id extra, 7, becomes the notification id; its title and alert become the
		// notification's title and text.
		Notification posted = shadowOf(notifications).getNotification(7);
		assertEquals("News", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("New levels", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(BuggleActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

		// Deleted-message and send-error pushes still release the wake lock but post nothing, so
		// only notification 7 remains.
		for (String type : new String[] { "deleted_messages", "send_error" })
		{
			Intent notShown = pushedToService(app, new Intent().putExtra("message_type", type).putExtra("id", "8"));
			ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, notShown));
			assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		}
		assertEquals(1, shadowOf(notifications).size());
	}

	@Test
	public void storageClipboardAndLinks()
	{
		BuggleActivity activity = Engine.startGame().get();
		activity.writeStringToLocalStorage("save", "level", "12");
		assertEquals("12", activity.readStringFromLocalStorage("save", "level"));
		assertEquals("", activity.readStringFromLocalStorage("other", "level"));

		activity.copyTextToDeviceClipboard("invite code");
		assertEquals("invite code", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		// An empty URL starts nothing.
		activity.launchUrl("");
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.launchUrl("https://example.com/buggle");
		assertEquals("https://example.com/buggle", shadowOf(activity).getNextStartedActivity().getDataString());

		// With activity checking on, starting an intent that no activity handles throws, so the
		// call passes only if no exception escapes it.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.launchUserFeedbackForm("help@example.com", "Feedback", "Hi");
		shadowOf(activity.getApplication()).checkActivities(false);
		activity.quitApplication();
		// quitApplication opens the home screen and finishes the activity.
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void postsGoToTheInstalledSocialAppAndTheResultToTheEngine()
	{
		BuggleActivity activity = Engine.startGame().get();
		ResolveInfo facebook = new ResolveInfo();
		facebook.activityInfo = new ActivityInfo();
		facebook.activityInfo.packageName = "com.facebook.katana";
		facebook.activityInfo.name = "ShareActivity";
		// Only one package is registered as a text-share handler. Network 1 finds no app and the
		// post returns false, while network 0 resolves to that package and succeeds.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);

		assertFalse(activity.postToSocialNetwork(1, "I won", "", "tweet"));
		assertTrue(activity.postToSocialNetwork(0, "I won", "https://example.com", "highscore"));
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.facebook.katana", screen.intent.getPackage());
		// The text and the link are joined with one space.
		assertEquals("I won https://example.com", screen.intent.getStringExtra(Intent.EXTRA_TEXT));
		// Android returns a result only for a request code of 0 or more
		assertTrue(screen.requestCode >= 0);
		// The activity result reports success to the engine with the post's tag.
		activity.onActivityResult(screen.requestCode, Activity.RESULT_OK, null);
		assertEquals("socialNetworkPostComplete(\"highscore\", true)", Engine.last());
	}

	@Test
	public void deviceFactsAndAmazonDetection()
	{
		BuggleActivity activity = Engine.startGame().get();
		AccountManager accounts = AccountManager.get(activity);
		shadowOf(accounts).addAccount(new Account("bug@example.com", "com.google"));
		shadowOf(accounts).addAccount(new Account("beetle@example.com", "com.google"));
		shadowOf(accounts).addAccount(new Account("other", "com.example"));
		// Only accounts of type com.google count: the first is the primary, and all of them are
		// joined with commas.
		assertEquals("bug@example.com", activity.getPrimaryGoogleAccount());
		assertEquals("bug@example.com,beetle@example.com", activity.getAllPotentialGoogleAccounts());
		assertFalse(activity.generateGuid().equals(activity.generateGuid()));
		// Each call gives a new 36-character value.
		assertEquals(36, activity.generateGuid().length());
		assertEquals(activity.getAdvertisingId(), activity.getAdvertisingId());
		assertFalse(activity.isLimitAdTrackingEnabled());
		assertEquals(System.currentTimeMillis() / 1000.0, activity.secondsSinceEpoch(), 5);
		assertFalse(activity.isAmazonInstall());

		// With this installer package the app counts as an Amazon install, and both account
		// queries return empty.
		activity.getPackageManager().setInstallerPackageName("com.rallavel.buggle", "com.amazon.venezia");
		assertTrue(activity.isAmazonInstall());
		assertEquals("", activity.getPrimaryGoogleAccount());
		assertEquals("", activity.getAllPotentialGoogleAccounts());
		// Resets the static Amazon finding so the Kindle checks and later tests start without it.
		ReflectionHelpers.setStaticField(GameActivity.class, "_isAmazonInstall", false);

		ShadowBuild.setManufacturer("Amazon");
		ShadowBuild.setModel("Kindle Fire");
		// The model Kindle Fire counts as first generation; KFTT is a Kindle but not first
		// generation.
		assertTrue(activity.isKindle() && activity.isFirstGenKindle());
		ShadowBuild.setModel("KFTT");
		assertTrue(activity.isKindle() && !activity.isFirstGenKindle());
		ReflectionHelpers.setStaticField(GameActivity.class, "_isAmazonInstall", false);
	}

	@Test
	public void rawImagesBecomeSizeAndBase64Pixels()
	{
		BuggleActivity activity = Engine.startGame().get();
		Bitmap image = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		// A 2 by 3 PNG converts to width, height and a semicolon, then Base64 of 2 * 3 * 4 = 24
		// bytes, four per pixel.
		String converted = activity.convertRawImg(png.toByteArray(), png.size());
		assertTrue(converted.startsWith("2,3;"));
		assertEquals(2 * 3 * 4, android.util.Base64.decode(converted.substring(4), 0).length);

		// With invalid image data no longer allowed, three bytes that are not an image give an
		// empty string.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		assertEquals("", activity.convertRawImg(new byte[] { 1, 2, 3 }, 3));
	}
}
