package com.flurry.android;

/**
 * Stand-in for Flurry's ads SDK: the size of an ad.
 */
public enum FlurryAdSize { FULLSCREEN }
