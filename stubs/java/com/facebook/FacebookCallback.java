package com.facebook;

/**
 * Stand-in for the Facebook SDK: what a Facebook screen's answer is handed to.
 */
public interface FacebookCallback<RESULT>
{
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
