package com.telrobex.app;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telrobex.JniApp;

////////////////////////////////////////////////////////////////////////////////
//
// This is the basic Google Cloud Messaging handler
//
////////////////////////////////////////////////////////////////////////////////

public abstract class GcmIntentService extends IntentService
{
    /**
     * Subclasses supply the notification icon and the intent to launch when the notification is
     * tapped.
     */
    public abstract int getIconId();
    public abstract PendingIntent getIntent();

    public GcmIntentService()
    {
        // The name is used for the IntentService worker thread.
        super("GcmIntentService");
		JniApp.log("GCM Intent: GcmIntentService ctor");
    }
    
    @Override
    protected void onHandleIntent(Intent intent)
    {
		JniApp.log("GCM Intent: onHandleIntent");

		Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Intents with empty extras are skipped, but the wake lock below is still released for
        // them.
        if ( !extras.isEmpty() )
        {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals( messageType ))
            {
				JniApp.log("GCM Intent: onHandleIntent MESSAGE_TYPE_SEND_ERROR");
            }
            else
            if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals ( messageType ) )
            {
				JniApp.log("GCM Intent: onHandleIntent MESSAGE_TYPE_DELETED");
            }
            else
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals( messageType ))
            {
				JniApp.log("GCM Intent: Received: " + extras.toString());
                // Push values arrive as strings. The id defaults to 1, so messages without an "id"
                // replace each other's notification. A missing title or alert becomes an empty string.
                sendNotification(Integer.parseInt(extras.getString("id", "1")), extras.getString("title",""), extras.getString("alert",""));
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent( intent );
    }

    // Put the message into a notification and post it.

    private void sendNotification(int id, String title, String msg)
    {
		JniApp.log("GCM Intent: sendNotification");

        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent = getIntent();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder( this )
        .setSmallIcon( getIconId())
        .setContentTitle(title)
        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
        .setContentText(msg)
        ;

        mBuilder.setContentIntent(contentIntent);

        Notification notification = mBuilder.build();
        // Sound and vibration are added on top of whatever defaults the builder set.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        mNotificationManager.notify(id, notification);
    }
}
