package com.chartboost.sdk.Libraries;

/**
 * Stand-in for Chartboost's ads SDK: its logging levels.
 */
public class CBLogging
{
	public enum Level { ALL }
}
