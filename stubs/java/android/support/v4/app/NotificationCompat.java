/*
 * Passes each Builder call straight on to the platform Notification.Builder, unlike the support
 * library, which falls back on older Android versions whose platform builder lacks a call.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Stand-in for the Android support library v4's NotificationCompat (the version with it is not
 * served here): hands each call on to android.app.Notification.Builder.
 */
public class NotificationCompat
{
	public static class Builder
	{
		private final Notification.Builder builder;

		public Builder(Context context)
		{
			builder = new Notification.Builder(context);
		}

		public Builder setSmallIcon(int icon)
		{
			builder.setSmallIcon(icon);
			return this;
		}

		public Builder setContentTitle(CharSequence title)
		{
			builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text)
		{
			builder.setContentText(text);
			return this;
		}

		public Builder setTicker(CharSequence ticker)
		{
			builder.setTicker(ticker);
			return this;
		}

		public Builder setDefaults(int defaults)
		{
			builder.setDefaults(defaults);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel)
		{
			builder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent)
		{
			builder.setContentIntent(intent);
			return this;
		}

		public Builder setStyle(BigTextStyle style)
		{
			builder.setStyle(new Notification.BigTextStyle().bigText(style.text));
			return this;
		}

		public Notification build()
		{
			return builder.build();
		}
	}

	public static class BigTextStyle
	{
		private CharSequence text;

		public BigTextStyle bigText(CharSequence bigText)
		{
			text = bigText;
			return this;
		}
	}
}
