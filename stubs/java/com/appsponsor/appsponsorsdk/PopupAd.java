package com.appsponsor.appsponsorsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for AppSponsor's ads SDK (its ad servers are not reachable here): presentAd shows a
 * blank interstitial, which the listener sees appear and close.
 */
public class PopupAd
{
	public interface PopupAdListener
	{
		void willAppear();
		void willDisappear();
		void didFailToLoad(Exception ex);
		void didCloseInterstitial();
		void didClickInterstitial();
		void didCacheInterstitial();
	}

	private final String zoneId;
	private PopupAdListener listener = null;

	public PopupAd(Context context, String zoneId)
	{
		this.zoneId = zoneId;
	}

	public void setPopupAdListener(PopupAdListener adListener)
	{
		listener = adListener;
	}

	public void presentAd()
	{
		Log.d("AppSponsor", "presentAd " + zoneId);
		if (listener != null)
		{
			listener.willAppear();
			listener.willDisappear();
			listener.didCloseInterstitial();
		}
	}
}
