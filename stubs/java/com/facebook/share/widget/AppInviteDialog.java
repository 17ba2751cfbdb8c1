/*
 * Result here is empty and the reader ignores the answer's data, where the SDK's result gives the
 * answer's extras through getData.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

/**
 * Stand-in for the Facebook SDK's app invite dialog: opens its screen for a result.
 */
public class AppInviteDialog
{
	public static final int REQUEST_CODE = 64214;
	private final Activity activity;

	public AppInviteDialog(Activity activity)
	{
		this.activity = activity;
	}

	public static class Result
	{
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback)
	{
		callbackManager.register(REQUEST_CODE, callback, new CallbackManager.ResultReader<Result>()
		{
			@Override
			public Result read(Intent data)
			{
				return new Result();
			}
		});
	}

	public void show(AppInviteContent content)
	{
		Log.d("Facebook", "app invite with " + content.applinkUrl);
		activity.startActivityForResult(new Intent("com.facebook.APP_INVITE").putExtra("applinkUrl", content.applinkUrl), REQUEST_CODE);
	}
}
