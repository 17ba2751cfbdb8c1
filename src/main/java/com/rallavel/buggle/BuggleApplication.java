package com.rallavel.buggle;

import android.app.Application;

/**
 * The game's process: names its push handlers as it starts, before any receiver runs, so that a
 * push that starts the process finds them.
 */
public class BuggleApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Must stay in onCreate, because a push-started process runs no activity code before its
		// receiver.
		BuggleActivity.nameHandlers();
	}
}
