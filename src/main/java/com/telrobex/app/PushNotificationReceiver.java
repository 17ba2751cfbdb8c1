/*
 * Schedules, cancels and shows local notifications through AlarmManager. Each schedule builds a
 * broadcast PendingIntent for the given receiver class, with an action made from the package name
 * and id and the texts carried as extras. Cancelling rebuilds a matching intent from the same
 * class and id. When the alarm fires, onReceive reads the extras and posts a notification under
 * that id, which opens the subclass's activity when tapped. Subclasses supply the icon and the
 * activity class.
 */
package com.telrobex.app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.telrobex.JniApp;

////////////////////////////////////////////////////////////////////////////////
//
// This is the BroadcastReceiver for one Alarm scheduled via scheduleLocalNotification
//
////////////////////////////////////////////////////////////////////////////////

abstract public class PushNotificationReceiver extends BroadcastReceiver
{
    abstract public int getIconId();
    /**
     * The activity launched when the user taps the posted notification.
     */
    abstract public Class<?> getActivityClass();

    //////////////////////////////////////////////////////////////////////////////

    public static PendingIntent createLocalNotificationIntent(Context context, final Class<?> pushHandler, String bodyText, String title, int id, int repeat)
    {
        // Putting the id into the action makes alarms with different ids separate PendingIntents,
        // since intent matching ignores extras; for id 7, the action is "<package>.7".
        String uniqueId = context.getPackageName() + "." + id;
        JniApp.log("createLocalNotificationIntent: " + uniqueId);

        Intent intent = new Intent(context, pushHandler);
        intent.setAction(uniqueId);
        intent.putExtra("bodyText", bodyText);
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        intent.putExtra("repeat", repeat);

        // FLAG_UPDATE_CURRENT means that scheduling the same id again replaces the stored text and
        // title.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return sender;
    }

    //////////////////////////////////////////////////////////////////////////////

    public static void cancelLocalNotification(Context context, final Class<?> pushHandler, int id)
    {
        // The texts are left empty because matching depends on the receiver class and action, not
        // on extras.
        PendingIntent sender = createLocalNotificationIntent(context, pushHandler, "", "", id,0);

        // Cancel the alarm

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Cancels the alarm only; a notification that is already showing stays.
        am.cancel(sender);
    }

    //////////////////////////////////////////////////////////////////////////////

    public static void scheduleLocalNotification(Context context, final Class<?> pushHandler, int secondsFromNow, String bodyText, String title, int id, int repeat)
    {
        final PendingIntent sender = createLocalNotificationIntent(context, pushHandler, bodyText,title, id,repeat);

        // Calculate the repeat interval in seconds: daily, weekly or monthly
        //
        int reschedule = 0;
        // 1 repeats every 86400 seconds (daily), 2 every 604800 (weekly), and 3 every 2592000 (30
        // days). Any other value gives 0, which schedules a single alarm.
        switch( repeat )
        {
        case 1:     reschedule = 24*60*60;    break;
        case 2:     reschedule = 24*60*60*7;  break;
        case 3:     reschedule = 24*60*60*30; break;
        }

        // Trigger time relative to elapsed realtime

        long triggerAtMillis = SystemClock.elapsedRealtime() + secondsFromNow*1000L;

        // Schedule the alarm with or without repeat
        //
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The alarm uses elapsed realtime with wakeup, so it still fires while the device sleeps.
        if (reschedule > 0)
        {
        	JniApp.log("Queueing repeating alarm notification: " + triggerAtMillis);
            // Multiplying by 1000L makes the interval a long, so 2592000 seconds becomes
            // 2592000000 ms without int overflow.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, reschedule*1000L, sender);
        }
        else
        {
        	JniApp.log("Queueing one shot alarm notification: " + triggerAtMillis);
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, sender);
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	String bodyText;
    	String title;
    	int id;
    	try
    	{
        	// If the intent has no extras, the bundle is null, and the exception is caught so that
        	// nothing is posted. A missing id reads as 0.
        	Bundle bundle = intent.getExtras();
        	bodyText = bundle.getString("bodyText");
        	title = bundle.getString("title");
        	id = bundle.getInt("id");
    	}
    	catch (Exception e)
    	{
    		JniApp.warn("Exception in PushNotificationReceiver: " + e);
    		return;
    	}

        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder mBuilder =
        new NotificationCompat.Builder(context)
        .setSmallIcon( getIconId())
        .setContentTitle(title)
        .setContentText(bodyText)
        .setTicker(bodyText)
        .setDefaults(Notification.DEFAULT_ALL)
        .setAutoCancel(true)
        ;

        // Set the intent that will fire when the user taps the notification.
        // Clicking on the local notification brings the user back to the app.

        Intent resultIntent = new Intent(context, getActivityClass());
        // Request code 0 and no flags, so every notification from this receiver shares one
        // PendingIntent for the activity.
        PendingIntent resultPendingIntent = PendingIntent.getActivity( context, 0, resultIntent, 0 );
        mBuilder.setContentIntent(resultPendingIntent);

        // Posting under the scheduled id means that a repeating alarm replaces its earlier
        // notification instead of adding another.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Build the notification and issue it with notification manager.
        mNotificationManager.notify(id, mBuilder.build());
    }
}
