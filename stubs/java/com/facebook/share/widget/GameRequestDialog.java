/*
 * Its Result reads only the "request" extra, so it has no recipient list, unlike the Facebook
 * SDK's result, which also offers getRequestRecipients.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

/**
 * Stand-in for the Facebook SDK's game request dialog: opens its screen for a result; the OK
 * answer carries the "request" id.
 */
public class GameRequestDialog
{
	public static final int REQUEST_CODE = 64213;
	private final Activity activity;

	public GameRequestDialog(Activity activity)
	{
		this.activity = activity;
	}

	public static class Result
	{
		private final String requestId;

		Result(String requestId)
		{
			this.requestId = requestId;
		}

		public String getRequestId()
		{
			return requestId;
		}
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback)
	{
		callbackManager.register(REQUEST_CODE, callback, new CallbackManager.ResultReader<Result>()
		{
			@Override
			public Result read(Intent data)
			{
				return new Result(data.getStringExtra("request"));
			}
		});
	}

	public void show(GameRequestContent content)
	{
		Log.d("Facebook", "game request to " + content.to + ": " + content.title + ", " + content.message);
		Intent screen = new Intent("com.facebook.GAME_REQUEST").putExtra("to", content.to).putExtra("title", content.title)
				.putExtra("message", content.message).putExtra("data", content.data);
		activity.startActivityForResult(screen, REQUEST_CODE);
	}
}
