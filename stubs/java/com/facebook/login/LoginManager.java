/*
 * logOut here only clears the current access token, whereas the Facebook SDK's logOut also clears
 * the current profile.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's login: opens the login screen for a result; its OK answer
 * carries the "access_token", which becomes the current access token.
 */
public class LoginManager
{
	public static final int LOGIN_REQUEST_CODE = 64206;
	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance()
	{
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
	{
		callbackManager.register(LOGIN_REQUEST_CODE, callback, new CallbackManager.ResultReader<LoginResult>()
		{
			@Override
			public LoginResult read(Intent data)
			{
				AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra("access_token")));
				return new LoginResult(AccessToken.getCurrentAccessToken());
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
	{
		Log.d("Facebook", "logInWithReadPermissions " + permissions);
		Intent login = new Intent("com.facebook.LOGIN").putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
		activity.startActivityForResult(login, LOGIN_REQUEST_CODE);
	}

	public void logOut()
	{
		Log.d("Facebook", "logOut");
		AccessToken.setCurrentAccessToken(null);
	}
}
