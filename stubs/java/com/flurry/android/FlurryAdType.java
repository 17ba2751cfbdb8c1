package com.flurry.android;

/**
 * Stand-in for Flurry's ads SDK: the kind of an ad.
 */
public enum FlurryAdType { WEB_TAKEOVER }
