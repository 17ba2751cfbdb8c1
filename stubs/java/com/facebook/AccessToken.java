/*
 * refreshCurrentAccessTokenAsync only logs here, where the Facebook SDK asks its servers to renew
 * the current token.
 */
package com.facebook;

import android.util.Log;

import java.util.Date;

/**
 * Stand-in for the Facebook SDK: the signed-in user's access token, valid for 60 days.
 */
public class AccessToken
{
	private static AccessToken current = null;
	private final String token;
	private final Date expires;

	public AccessToken(String token)
	{
		this.token = token;
		this.expires = new Date(System.currentTimeMillis() + 60L * 24 * 60 * 60 * 1000);
	}

	public static AccessToken getCurrentAccessToken()
	{
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken)
	{
		current = accessToken;
	}

	public static void refreshCurrentAccessTokenAsync()
	{
		Log.d("Facebook", "refreshCurrentAccessTokenAsync");
	}

	public String getToken()
	{
		return token;
	}

	public boolean isExpired()
	{
		return new Date().after(expires);
	}
}
