package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/**
 * Stand-in for Google Play services' ConnectionResult (Google Play services are not on this
 * machine): a status code and, for a failure the user can fix, the screen that resolves it.
 */
public class ConnectionResult
{
	public static final int SUCCESS = 0;

	private final int statusCode;
	private final PendingIntent resolution;

	public ConnectionResult(int statusCode, PendingIntent resolution)
	{
		this.statusCode = statusCode;
		this.resolution = resolution;
	}

	public boolean hasResolution()
	{
		return statusCode != SUCCESS && resolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
	{
		// A null resolution throws here, where the real one does nothing.
		activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
	}

	@Override
	public String toString()
	{
		return "ConnectionResult{statusCode=" + statusCode + ", resolution=" + resolution + "}";
	}
}
