/*
 * Exposes its values as public fields, where the Facebook SDK's GameRequestContent gives them
 * through getters such as getMessage.
 */
package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK: what a game request dialog sends.
 */
public class GameRequestContent
{
	public final String message;
	public final String title;
	public final String data;
	public final String to;

	private GameRequestContent(Builder builder)
	{
		message = builder.message;
		title = builder.title;
		data = builder.data;
		to = builder.to;
	}

	public static class Builder
	{
		private String message;
		private String title;
		private String data;
		private String to;

		public Builder setMessage(String value)
		{
			message = value;
			return this;
		}

		public Builder setTitle(String value)
		{
			title = value;
			return this;
		}

		public Builder setData(String value)
		{
			data = value;
			return this;
		}

		public Builder setTo(String value)
		{
			to = value;
			return this;
		}

		public GameRequestContent build()
		{
			return new GameRequestContent(this);
		}
	}
}
