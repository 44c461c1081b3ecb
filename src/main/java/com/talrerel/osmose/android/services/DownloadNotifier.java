/*
 * Owns a service's single download notification, shown on its own low-importance channel with a
 * progress bar of 1000 ticks. A start or the first progress update builds a NotificationCompat
 * builder and puts the service in the foreground with it. Later updates reuse that builder under
 * the object's lock and repost the same notification id. Completion and failure rewrite that
 * notification as dismissable, and removeForeground leaves the foreground and drops the builder,
 * so the next update starts over.
 */
package com.talrerel.osmose.android.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity;
import com.talrerel.osmose.android.mensodemo.R;

final class DownloadNotifier
{
	private static final String DOWNLOAD_CHANNEL = "talrerel_download_channel";
	private static final int NOTIFICATION_ID = 1;
	/**
	 * progress values are read on this scale, so 500 shows the bar half full.
	 */
	private static final int TOTAL_TICKS = 1000;

	private NotificationCompat.Builder builder;
	/**
	 * True after a start, a progress update or a failure, and false after completion or removal;
	 * removeForeground uses it to decide whether the notification goes too.
	 */
	private boolean foreground;

	public final void showStartNotification (final Service service, final String message)
	{
		this.startForegroundNotification (service, message);
		this.foreground = true;
	}

	/**
	 * Channels exist only from Android O onward, so older versions skip creating one. cancelAll
	 * clears any notification this app already shows.
	 */
	DownloadNotifier (final Context context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			getNotificationManager (context).createNotificationChannel (
					new NotificationChannel (
							DOWNLOAD_CHANNEL,
							context.getString (R.string.download_status),
							NotificationManager.IMPORTANCE_LOW
					)
			);
		}

		getNotificationManager (context).cancelAll ();
	}

	@SuppressWarnings ("SameParameterValue")
	public final void updateProgress (final Service service, final String message, final String expand, final int progress)
	{
		this.foreground = true;

		synchronized (this)
		{
			// A progress update that arrives before showStartNotification, or after
			// removeForeground, first puts the service in the foreground.
			if (this.builder == null)
			{
				this.startForegroundNotification (service, message);
			}

			this.builder.setContentTitle (message)
					.setProgress (TOTAL_TICKS, progress, false)
					.setContentText (expand)
					.setAutoCancel (false)
					.setOngoing (true);
			getNotificationManager (service).notify (NOTIFICATION_ID, this.builder.build ());
		}
	}

	public final void showCompleted (final Service service)
	{
		// Detaching rather than removing keeps the completed notification visible after the
		// service stops itself.
		this.foreground = false;

		synchronized (this)
		{
			if (this.builder != null)
			{
				this.builder.setContentTitle (service.getString (R.string.download_complete))
						.setContentText ("")
						.setProgress (TOTAL_TICKS, TOTAL_TICKS, false)
						.setAutoCancel (true)
						.setOngoing (false);
				getNotificationManager (service).notify (NOTIFICATION_ID, this.builder.build ());
			}
		}

		stopForegroundCompat (service, false);
		service.stopSelf ();
	}

	public final void showFailed (final Context context)
	{
		this.foreground = true;

		synchronized (this)
		{
			if (this.builder != null)
			{
				this.builder.setContentTitle (context.getString (R.string.download_failed))
						.setContentText ("")
						.setProgress (0, 0, false)
						.setAutoCancel (true)
						.setOngoing (false);
				getNotificationManager (context).notify (NOTIFICATION_ID, this.builder.build ());
			}
		}
	}

	/**
	 * stopForeground gets the foreground flag, not removeNotification. With foreground true the
	 * notification is removed; with it false and removeNotification true, the service only
	 * detaches.
	 */
	public final void removeForeground (final Service service, final boolean removeNotification)
	{
		if (this.foreground || removeNotification)
		{
			stopForegroundCompat (service, this.foreground);
		}

		this.foreground = false;

		synchronized (this)
		{
			this.builder = null;
		}
	}

	private static NotificationManager getNotificationManager (final Context context)
	{
		return (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);
	}

	private void startForegroundNotification (final Service service, final String message)
	{
		// Tapping the notification opens SplashScreenActivity.
		final PendingIntent contentIntent = PendingIntent.getActivity (service, 0, new Intent (service, SplashScreenActivity.class), 0);

		synchronized (this)
		{
			this.builder = new NotificationCompat.Builder (service, DOWNLOAD_CHANNEL)
					.setSmallIcon (R.mipmap.ic_stat_launcher)
					.setAutoCancel (false)
					.setOngoing (true)
					.setProgress (TOTAL_TICKS, 0, false)
					.setContentTitle (message)
					.setContentIntent (contentIntent);

			service.startForeground (NOTIFICATION_ID, this.builder.build ());
		}
	}

	/**
	 * From Android N onward the int form is used: true removes the notification, while false
	 * detaches it so it outlives the foreground state. Older versions use the boolean form.
	 */
	private static void stopForegroundCompat (final Service service, final boolean stop)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			service.stopForeground (stop ? Service.STOP_FOREGROUND_REMOVE : Service.STOP_FOREGROUND_DETACH);
		} else
		{
			//noinspection deprecation
			service.stopForeground (stop);
		}
	}
}
