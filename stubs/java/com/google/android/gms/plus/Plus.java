package com.google.android.gms.plus;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google+ sign-in (Google's servers are not reachable here): each call is logged.
 */
public class Plus
{
	public static final String API = "Plus.API";
	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

	public static class AccountApi
	{
		public static void clearDefaultAccount(GoogleApiClient client)
		{
			Log.d("Plus", "clearDefaultAccount");
		}
	}
}
