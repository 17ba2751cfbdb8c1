package com.rallavel.buggle;

import com.telrobex.app.PushNotificationReceiver;

/**
 * Posts the game's local notifications; a tap opens BuggleActivity.
 */
public class BuggleNotificationReceiver extends PushNotificationReceiver
{
	@Override
	public int getIconId()
	{
		return R.drawable.icon;
	}

	@Override
	public Class<?> getActivityClass()
	{
		// The activity a tapped local notification opens; it must be launchable.
		return BuggleActivity.class;
	}
}
