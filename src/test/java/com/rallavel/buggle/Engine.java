package com.rallavel.buggle;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What reached the engine stand-in, read from its log (tag TacoEngine), oldest first. */
final class Engine
{
	/** BuggleActivity created, started, resumed and shown; the log is cleared after. */
	static ActivityController<BuggleActivity> startGame()
	{
		// setup() runs create, start, resume and visible; clearing afterwards leaves only the
		// calls a test itself causes.
		ActivityController<BuggleActivity> controller = Robolectric.buildActivity(BuggleActivity.class).setup();
		clear();
		return controller;
	}

	/**
	 * Every engine call logged under TacoEngine since the last clear.
	 */
	static List<String> calls()
	{
		return logs("TacoEngine");
	}

	/** The messages logged under the tag since the last clear. */
	static List<String> logs(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	/** The engine calls since the last clear whose text starts with the prefix. */
	static List<String> calls(String prefix)
	{
		List<String> matching = new ArrayList<String>();
		for (String call : calls())
			if (call.startsWith(prefix))
				matching.add(call);
		return matching;
	}

	static String last()
	{
		List<String> calls = calls();
		// Throws when nothing has been logged since the last clear.
		return calls.get(calls.size() - 1);
	}

	static void clear()
	{
		ShadowLog.clear();
	}
}
