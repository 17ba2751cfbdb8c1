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
		ActivityController<BuggleActivity> controller = Robolectric.buildActivity(BuggleActivity.class).setup();
		clear();
		return controller;
	}

	static List<String> calls()
	{
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TacoEngine"))
			calls.add(item.msg);
		return calls;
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
		return calls.get(calls.size() - 1);
	}

	static void clear()
	{
		ShadowLog.clear();
	}
}
