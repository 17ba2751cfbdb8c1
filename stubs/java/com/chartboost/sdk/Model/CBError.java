package com.chartboost.sdk.Model;

/**
 * Stand-in for Chartboost's ads SDK: the errors it reports (the stand-in reports none).
 */
public class CBError
{
	public enum CBImpressionError { INTERNAL }

	public enum CBClickError { INTERNAL }
}
