package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK: hands a Facebook screen's answer, which comes back through the
 * activity's onActivityResult, to the callback registered for that screen's request code. The
 * answer is OK with the screen's result in the data, OK with an "error" extra, or cancelled.
 */
public class CallbackManager
{
	/** Makes a screen's OK answer into its callback's result. */
	public interface ResultReader<RESULT>
	{
		RESULT read(Intent data);
	}

	private final Map<Integer, Registration<?>> registrations = new HashMap<Integer, Registration<?>>();

	private static class Registration<RESULT>
	{
		final FacebookCallback<RESULT> callback;
		final ResultReader<RESULT> reader;

		Registration(FacebookCallback<RESULT> callback, ResultReader<RESULT> reader)
		{
			this.callback = callback;
			this.reader = reader;
		}

		void deliver(int resultCode, Intent data)
		{
			String error = data != null ? data.getStringExtra("error") : null;
			if (resultCode != Activity.RESULT_OK)
				callback.onCancel();
			else if (error != null)
				callback.onError(new FacebookException(error));
			else
				callback.onSuccess(reader.read(data));
		}
	}

	/**
	 * The Facebook SDK's CallbackManager is an interface with only onActivityResult; register and
	 * ResultReader exist only here.
	 */
	public <RESULT> void register(int requestCode, FacebookCallback<RESULT> callback, ResultReader<RESULT> reader)
	{
		registrations.put(requestCode, new Registration<RESULT>(callback, reader));
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Registration<?> registration = registrations.get(requestCode);
		if (registration == null)
			return false;
		Log.d("Facebook", "answer of screen " + requestCode + ": " + resultCode);
		registration.deliver(resultCode, data);
		return true;
	}

	public static class Factory
	{
		public static CallbackManager create()
		{
			return new CallbackManager();
		}
	}
}
