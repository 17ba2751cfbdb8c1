package com.rallavel.buggle;

import android.app.PendingIntent;
import android.content.Intent;

import com.telrobex.app.GcmIntentService;

/**
 * Posts the game's push messages; a tap opens BuggleActivity.
 */
public class BuggleGcmIntentService extends GcmIntentService
{
	@Override
	public int getIconId()
	{
		return R.drawable.icon;
	}

	@Override
	public PendingIntent getIntent()
	{
		// Request code 0 and no flags, so every push notification gets the same PendingIntent.
		return PendingIntent.getActivity(this, 0, new Intent(this, BuggleActivity.class), 0);
	}
}
