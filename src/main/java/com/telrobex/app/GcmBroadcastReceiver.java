package com.telrobex.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.telrobex.JniApp;

////////////////////////////////////////////////////////////////////////////////
//
// This is the basic Google Cloud Messaging handler -
//   Specific apps provide their GcmIntentService sub-class via
//   GameActivity.GcmIntentServiceClass
//
////////////////////////////////////////////////////////////////////////////////

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver
{
    /**
     * Sends the incoming message to the app's GcmIntentService subclass and holds a wake lock
     * until that service calls completeWakefulIntent.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
		JniApp.log("EPNS: GcmBroadcastReceiver.onReceive - enter");

        // Explicitly specify that GcmIntentService will handle the intent.

		ComponentName comp = new ComponentName(context.getPackageName(),GameActivity.GcmIntentServiceClass.getName());
		JniApp.log("EPNS: GcmBroadcastReceiver.onReceive - component name set");

        // Start the service, keeping the device awake while it is launching.

        startWakefulService(context,(intent.setComponent(comp)));
		JniApp.log("EPNS: GcmBroadcastReceiver.onReceive - service started");

        // Sets the broadcast result to RESULT_OK after the service has been started.
        setResultCode(Activity.RESULT_OK);
		JniApp.log("EPNS: GcmBroadcastReceiver.onReceive - result set");
    }
}
