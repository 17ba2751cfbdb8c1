package com.facebook;

/**
 * Stand-in for the Facebook SDK: the error a Facebook screen answered with.
 */
public class FacebookException extends RuntimeException
{
	public FacebookException(String message)
	{
		super(message);
	}
}
