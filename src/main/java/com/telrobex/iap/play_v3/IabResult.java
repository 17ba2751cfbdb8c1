package com.telrobex.iap.play_v3;

/**
 * The outcome of a billing operation: the billing service's response code and a message.
 */
public class IabResult
{
	private int response;
	private String message;

	public IabResult(int response, String message)
	{
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess()
	{
		// Any code other than 0 is a failure, including codes IabHelper does not name.
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	public boolean isCanceled()
	{
		// A cancel also counts as a failure: isFailure is true for it.
		return response == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED;
	}

	@Override
	public String toString()
	{
		return "IabResult: " + message + " (response " + response + ")";
	}
}
