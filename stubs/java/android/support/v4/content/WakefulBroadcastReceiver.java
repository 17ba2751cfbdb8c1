/*
 * completeWakefulIntent returns false when no lock is held under the intent's id, where the
 * support library returns true for any nonzero id, even one whose lock has timed out.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Android support library v4's WakefulBroadcastReceiver (the version with it is
 * not served here): startWakefulService starts the service holding a partial wake lock, which
 * completeWakefulIntent releases.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver
{
	private static final String EXTRA_WAKE_LOCK_ID = "wakefulReceiverLockId";
	private static final Map<Integer, PowerManager.WakeLock> wakeLocks = new HashMap<Integer, PowerManager.WakeLock>();
	private static int lastLockId = 0;

	public static ComponentName startWakefulService(Context context, Intent intent)
	{
		synchronized (wakeLocks)
		{
			int lockId = ++lastLockId;
			intent.putExtra(EXTRA_WAKE_LOCK_ID, lockId);
			ComponentName service = context.startService(intent);
			if (service != null)
			{
				PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeful:" + service.getShortClassName());
				lock.acquire(60 * 1000);
				wakeLocks.put(lockId, lock);
			}
			return service;
		}
	}

	public static boolean completeWakefulIntent(Intent intent)
	{
		synchronized (wakeLocks)
		{
			PowerManager.WakeLock lock = wakeLocks.remove(intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0));
			if (lock == null)
				return false;
			lock.release();
			return true;
		}
	}
}
