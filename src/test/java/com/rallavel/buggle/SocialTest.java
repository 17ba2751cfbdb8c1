/*
 * Checks that Facebook login and dialogs, and Google Play Games sign-in and achievements, report
 * their outcomes to the engine. answer hands a result to the next screen the activity started for
 * result and returns that screen's intent, so tests can check both what was sent and what came
 * back. Achievement calls are checked under the "Games" log tag, sign-in state under the engine
 * tag.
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
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SocialTest
{
	/** Answers the screen the activity opened last with the result code and data. */
	private static Intent answer(BuggleActivity activity, int resultCode, Intent data)
	{
		ShadowActivity shadow = shadowOf(activity);
		// Takes the oldest recorded start, so each call answers the screens in the order they were
		// opened.
		Intent screen = shadow.getNextStartedActivityForResult().intent;
		shadow.receiveResult(screen, resultCode, data);
		return screen;
	}

	@Test
	public void facebookLoginAnswersReachTheEngine()
	{
		BuggleActivity activity = Engine.startGame().get();
		activity.facebookLoginAsync("public_profile,email");
		// The comma-separated permissions reach the login screen as a list, and an OK with an
		// access token reports success, an empty error and that token.
		Intent login = answer(activity, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok"));
		assertEquals(Arrays.asList("public_profile", "email"), login.getStringArrayListExtra("permissions"));
		assertEquals("onFacebookLoginComplete(true, \"\", \"tok\")", Engine.last());
		assertTrue(activity.facebookIsSessionOpen() && activity.facebookIsSessionCached());

		Engine.clear();
		activity.facebookLoginAsync("public_profile");
		// With the session open, a second login opens no screen and answers at once with the held
		// token.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(Arrays.asList("onFacebookLoginComplete(true, \"\", \"tok\")"), Engine.calls());
		assertTrue(activity.facebookLogout());
		assertFalse(activity.facebookIsSessionCached());

		activity.facebookLoginAsync("public_profile");
		answer(activity, Activity.RESULT_CANCELED, null);
		// A cancel reports failure with both strings empty; an error extra reports failure with
		// the text "com.facebook.FacebookException: " followed by the error.
		assertEquals("onFacebookLoginComplete(false, \"\", \"\")", Engine.last());
		activity.facebookLoginAsync("public_profile");
		answer(activity, Activity.RESULT_OK, new Intent().putExtra("error", "offline"));
		assertEquals("onFacebookLoginComplete(false, \"com.facebook.FacebookException: offline\", \"\")", Engine.last());
		assertFalse(activity.facebookIsSessionOpen());
	}

	@Test
	public void facebookDialogAnswersReachTheEngine()
	{
		BuggleActivity activity = Engine.startGame().get();
		activity.facebookDisplayRequestDialog("11,12", "Play with me", "level=3", "Buggle");
		// Recipient ids are passed unchanged in "to". OK with a request id reports that id and
		// false, a cancel reports "" and false, and an error reports "" and true.
		assertEquals("11,12", answer(activity, Activity.RESULT_OK, new Intent().putExtra("request", "r42")).getStringExtra("to"));
		activity.facebookDisplayRequestDialog("11", "m", "d", "t");
		answer(activity, Activity.RESULT_CANCELED, null);
		activity.facebookDisplayRequestDialog("11", "m", "d", "t");
		answer(activity, Activity.RESULT_OK, new Intent().putExtra("error", "x"));
		assertEquals(Arrays.asList("onFacebookRequestDialogComplete(\"r42\", false)", "onFacebookRequestDialogComplete(\"\", false)",
				"onFacebookRequestDialogComplete(\"\", true)"), Engine.calls("onFacebookRequestDialogComplete"));

		activity.facebookDisplayInviteDialog();
		assertEquals("https://applink.invalid/buggle", answer(activity, Activity.RESULT_OK, new Intent()).getStringExtra("applinkUrl"));
		activity.facebookDisplayInviteDialog();
		answer(activity, Activity.RESULT_CANCELED, null);
		activity.facebookDisplayInviteDialog();
		answer(activity, Activity.RESULT_OK, new Intent().putExtra("error", "x"));
		// Invite outcomes are numbered: OK is 0, cancel is 1, and an error is 2, with its
		// exception text.
		assertEquals(Arrays.asList("onFacebookInviteDialogComplete(\"\", 0)", "onFacebookInviteDialogComplete(\"\", 1)",
				"onFacebookInviteDialogComplete(\"com.facebook.FacebookException: x\", 2)"), Engine.calls("onFacebookInviteDialogComplete"));
	}

	private static void resolveSignIn(BuggleActivity activity, int resultCode)
	{
		// A failed connection with code 4 and this pending intent makes the activity launch it for
		// a result, which is then answered with resultCode.
		PendingIntent signIn = PendingIntent.getActivity(activity, 0, new Intent("SIGN_IN"), PendingIntent.FLAG_IMMUTABLE);
		activity.onConnectionFailed(new ConnectionResult(4, signIn));
		ShadowActivity.IntentSenderRequest screen = shadowOf(activity).getLastIntentSenderRequest();
		activity.onActivityResult(screen.requestCode, resultCode, null);
	}

	@Test
	public void googlePlayGamesSignInAchievementsAndResolutions()
	{
		// A Google account is registered; the last test shows that without one, sign-in and
		// achievements do nothing.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("bug@example.com", "com.google"));
		BuggleActivity activity = Engine.startGame().get();
		activity.gpUnlockAchievement("early");
		activity.loginToGooglePlayServices();
		activity.gpUnlockAchievement("first");
		activity.gpIncrementAchievement("many", 3);
		activity.gpSetStepsAchievement("steps", 0);
		activity.gpSetStepsAchievement("steps", 5);
		// Calls before login and setSteps with 0 steps are not logged, leaving just the three
		// calls made after login.
		assertEquals(Arrays.asList("unlock first", "increment many by 3", "setSteps steps to 5"), Engine.logs("Games"));

		activity.gpDisplayAchievements();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS",
				answer(activity, 10001, null).getAction());
		resolveSignIn(activity, Activity.RESULT_OK);
		resolveSignIn(activity, Activity.RESULT_CANCELED);
		activity.loginToGooglePlayServices();
		activity.logoutFromGooglePlayServices();
		assertEquals("signOut", Engine.logs("Games").get(Engine.logs("Games").size() - 1));
		// The sign-in state reported across the whole sequence alternates, starting with true, for
		// six reports.
		assertEquals(Arrays.asList("setGooglePlayServicesState(true)", "setGooglePlayServicesState(false)", "setGooglePlayServicesState(true)",
				"setGooglePlayServicesState(false)", "setGooglePlayServicesState(true)", "setGooglePlayServicesState(false)"),
				Engine.calls("setGooglePlayServicesState"));
	}

	@Test
	public void withoutAGoogleAccountThereIsNoSignIn()
	{
		BuggleActivity activity = Robolectric.buildActivity(BuggleActivity.class).setup().get();
		activity.loginToGooglePlayServices();
		activity.gpDisplayAchievements();
		// Without an account, no sign-in state is reported and no screen is opened.
		assertTrue(Engine.calls("setGooglePlayServicesState").isEmpty());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
