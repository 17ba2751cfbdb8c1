package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Mixpanel's analytics SDK (served only as an Android archive this build can't
 * compile against, and its servers are not reachable here). It keeps the identified user, queues
 * each event with its properties, the user and, for a timed event, its duration in seconds;
 * flush hands the queue on to the log.
 */
public class MixpanelAPI
{
	private static final String TAG = "Mixpanel";
	private static final Map<String, MixpanelAPI> instances = new HashMap<String, MixpanelAPI>();

	private String distinctId = null;
	private final People people = new People();
	private final List<JSONObject> queue = new ArrayList<JSONObject>();
	private final Map<String, Long> eventStarts = new HashMap<String, Long>();

	public static synchronized MixpanelAPI getInstance(Context context, String token)
	{
		MixpanelAPI instance = instances.get(token);
		if (instance == null)
		{
			instance = new MixpanelAPI();
			instances.put(token, instance);
		}
		return instance;
	}

	public void identify(String id)
	{
		distinctId = id;
	}

	public People getPeople()
	{
		return people;
	}

	public void alias(String alias, String original)
	{
		try
		{
			track("$create_alias", new JSONObject().put("alias", alias).put("original", original));
		}
		catch (JSONException e)
		{
			Log.e(TAG, "alias: " + e);
		}
	}

	public void timeEvent(String eventName)
	{
		eventStarts.put(eventName, System.currentTimeMillis());
	}

	public void track(String eventName)
	{
		track(eventName, null);
	}

	public void track(String eventName, JSONObject properties)
	{
		try
		{
			JSONObject eventProperties = new JSONObject();
			if (properties != null)
			{
				for (Iterator<String> keys = properties.keys(); keys.hasNext();)
				{
					String key = keys.next();
					eventProperties.put(key, properties.get(key));
				}
			}
			// Only distinct_id is added; the real SDK also adds time, token and device properties.
			eventProperties.put("distinct_id", distinctId);
			Long start = eventStarts.remove(eventName);
			if (start != null)
				eventProperties.put("$duration", (System.currentTimeMillis() - start) / 1000.0);
			queue.add(new JSONObject().put("event", eventName).put("properties", eventProperties));
		}
		catch (JSONException e)
		{
			Log.e(TAG, "track " + eventName + ": " + e);
		}
	}

	public void flush()
	{
		for (JSONObject event : queue)
			Log.i(TAG, "flush " + event);
		queue.clear();
	}

	public class People
	{
		public void identify(String id)
		{
			// Only logs; the real People.identify keeps the id for later profile updates.
			Log.d(TAG, "people identify " + id);
		}
	}
}
