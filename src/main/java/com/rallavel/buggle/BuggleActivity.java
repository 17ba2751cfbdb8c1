package com.rallavel.buggle;

import com.telrobex.app.GameActivity;

/**
 * The game's launcher activity: the engine shell of GameActivity, with the game's own push
 * handlers.
 */
public class BuggleActivity extends GameActivity
{
	/** Names the game's push handlers; BuggleApplication calls it as the process starts. */
	static void nameHandlers()
	{
		// Static fields of GameActivity, so they hold per process; a push may start the process
		// with no activity.
		PushHandler = BuggleNotificationReceiver.class;
		GcmIntentServiceClass = BuggleGcmIntentService.class;
	}

	@Override
	public String getAppTitle()
	{
		return getString(R.string.app_name);
	}
}
