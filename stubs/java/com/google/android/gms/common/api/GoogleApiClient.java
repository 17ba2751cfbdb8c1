/*
 * Imitates Google Play services' client; connect always succeeds without any network work.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' GoogleApiClient (Google's sign-in servers are not reachable
 * here): connect signs in at once and tells the connection callbacks.
 */
public class GoogleApiClient
{
	private static final String TAG = "GoogleApiClient";

	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	private final ConnectionCallbacks callbacks;
	private boolean connected = false;

	private GoogleApiClient(ConnectionCallbacks callbacks)
	{
		this.callbacks = callbacks;
	}

	public boolean isConnected()
	{
		return connected;
	}

	public void connect()
	{
		Log.d(TAG, "connect");
		connected = true;
		// Calls onConnected inside connect, unlike the real client, which connects asynchronously
		// and calls back later.
		callbacks.onConnected(null);
	}

	public void disconnect()
	{
		Log.d(TAG, "disconnect");
		connected = false;
	}

	public static class Builder
	{
		private ConnectionCallbacks callbacks;

		public Builder(Context context)
		{
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks connectionCallbacks)
		{
			callbacks = connectionCallbacks;
			return this;
		}

		/**
		 * The listener is dropped, so onConnectionFailed never fires here.
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
		{
			return this;
		}

		public Builder addApi(String api)
		{
			Log.d(TAG, "addApi " + api);
			return this;
		}

		public Builder addScope(String scope)
		{
			Log.d(TAG, "addScope " + scope);
			return this;
		}

		public Builder useDefaultAccount()
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(callbacks);
		}
	}
}
