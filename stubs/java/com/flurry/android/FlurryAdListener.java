package com.flurry.android;

/**
 * Stand-in for Flurry's ads SDK (its ad servers are not reachable here): what Flurry tells the
 * app about the ads of an ad space.
 */
public interface FlurryAdListener
{
	void spaceDidReceiveAd(String adSpace);
	void spaceDidFailToReceiveAd(String adSpace);
	boolean shouldDisplayAd(String adSpace, FlurryAdType type);
	void onRendered(String adSpace);
	void onRenderFailed(String adSpace);
	void onAdClosed(String adSpace);
	void onApplicationExit(String adSpace);
	void onAdClicked(String adSpace);
	void onAdOpened(String adSpace);
	void onVideoCompleted(String adSpace);
}
