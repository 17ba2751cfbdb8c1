package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK: what an app invite dialog sends.
 */
public class AppInviteContent
{
	public final String applinkUrl;

	private AppInviteContent(String applinkUrl)
	{
		this.applinkUrl = applinkUrl;
	}

	public static class Builder
	{
		private String applinkUrl;

		public Builder setApplinkUrl(String url)
		{
			applinkUrl = url;
			return this;
		}

		public AppInviteContent build()
		{
			return new AppInviteContent(applinkUrl);
		}
	}
}
