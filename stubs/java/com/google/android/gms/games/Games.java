package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play Games (Google's game servers are not reachable here): each call is
 * logged; the achievements screen is an intent for the caller to start.
 */
public class Games
{
	private static final String TAG = "Games";
	public static final String API = "Games.API";
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

	public static void signOut(GoogleApiClient client)
	{
		Log.d(TAG, "signOut");
	}

	public static class Achievements
	{
		public static Intent getAchievementsIntent(GoogleApiClient client)
		{
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}

		public static void unlock(GoogleApiClient client, String id)
		{
			Log.d(TAG, "unlock " + id);
		}

		public static void increment(GoogleApiClient client, String id, int numSteps)
		{
			Log.d(TAG, "increment " + id + " by " + numSteps);
		}

		public static void setSteps(GoogleApiClient client, String id, int numSteps)
		{
			Log.d(TAG, "setSteps " + id + " to " + numSteps);
		}
	}
}
