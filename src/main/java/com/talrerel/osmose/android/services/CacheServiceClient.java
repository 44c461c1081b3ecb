/*
 * Connects a caller to CacheService in the same app: start both starts and binds the service, and
 * once the binder arrives it registers a callback and tells the Listener it is connected. Every
 * service callback is reposted onto a Handler, so Listener methods run on the thread that created
 * this client rather than on a binder thread. Each query and command method checks that a binder
 * is held and bound, forwards one remote call, reports a RemoteException to the given
 * ErrorHandler, and otherwise falls back to a neutral value. setListener must be called before
 * start, because the connection and every callback call the listener directly.
 */
package com.talrerel.osmose.android.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.talrerel.osmose.android.CacheServiceBinder;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity;
import com.talrerel.osmose.core.controller.common.ErrorBuilder;
import com.talrerel.osmose.core.controller.common.ErrorHandler;
import com.talrerel.osmose.core.util.Pair2;

public final class CacheServiceClient
{
	/**
	 * The no-argument Handler uses the Looper of the constructing thread, so that thread needs
	 * one; all Listener calls are posted through it.
	 */
	private final Handler handler = new Handler ();
	/**
	 * Holds the result of bindService; unbind only releases a binding when this is true.
	 */
	private boolean bound;
	/**
	 * Set when the connection arrives and cleared on disconnect or unbind. While it is null, the
	 * query methods make no remote calls.
	 */
	private CacheServiceBinder cacheService;
	private Listener listener;
	private final ServiceConnection serviceConnection = new ServiceConnection ()
	{
		@Override
		public final void onServiceDisconnected (final ComponentName className)
		{
			// After a disconnect, the guards below see null and return their defaults. bound keeps
			// its value, so a later unbind still releases the binding.
			CacheServiceClient.this.cacheService = null;
		}

		@Override
		public final void onServiceConnected (final ComponentName className, final IBinder service)
		{
			// Wraps the raw binder in the AIDL proxy before any call is made on it.
			CacheServiceClient.this.cacheService = CacheServiceBinder.CacheServiceListener.asInterface (service);

			try
			{
				// If registration fails remotely, the exception is dropped and onConnected still
				// fires, so the listener may then receive no progress callbacks.
				CacheServiceClient.this.cacheService.registerCallback (CacheServiceClient.this.callback);
			} catch (final RemoteException ignored)
			{
			}

			CacheServiceClient.this.listener.onConnected ();
		}
	};
	/**
	 * The service calls these methods on a binder thread; each public method only hands the work
	 * to handler.
	 */
	private final com.talrerel.osmose.android.CacheServiceCallback callback = new com.talrerel.osmose.android.CacheServiceCallback.Stub ()
	{
		@Override
		public final void onEntryStored (final String c, final String p, final int progress)
		{
			CacheServiceClient.this.handler.post (() -> this.onProgressDetailed (c, p, progress));
		}

		private void onProgressDetailed (final String c, final String p, final int progress)
		{
			CacheServiceClient.this.listener.onProgressDetailed (c, p, progress);
		}

		@Override
		public final void onCleared ()
		{
			// The method reference evaluates listener when posting, so the listener set at this
			// moment is the one called later. The lambdas above read listener only when the posted
			// task runs.
			CacheServiceClient.this.handler.post (CacheServiceClient.this.listener::onStopped);
		}

		@Override
		public final void onError ()
		{
			CacheServiceClient.this.handler.post (this::onFailed);
		}

		private void onFailed ()
		{
			CacheServiceClient.this.listener.onFailed ();
		}

		@Override
		public final void onPageCached (final String page, final int progress)
		{
			CacheServiceClient.this.handler.post (() -> this.onProgress (page, progress));
		}

		private void onProgress (final String page, final int progress)
		{
			CacheServiceClient.this.listener.onProgress (page, progress);
		}

		@Override
		public final void onCompleted ()
		{
			CacheServiceClient.this.handler.post (CacheServiceClient.this.listener::onCompleted);
		}

		@Override
		public final void onResult (final Bundle b)
		{
			// A null bundle is ignored. Otherwise the throwable and the fatal flag (default false)
			// are read here on the binder thread, and only the delivery is posted.
			if (b != null)
			{
				final Throwable throwable = (Throwable) b.getSerializable ("THROWABLE_KEY");
				final boolean fatal = b.getBoolean ("IS_FATAL_KEY", false);
				CacheServiceClient.this.handler.post (() -> this.onError (throwable, fatal));
			}
		}

		private void onError (final Throwable throwable, final boolean fatal)
		{
			CacheServiceClient.this.listener.onError (throwable, fatal);
		}
	};

	public final void setListener (final Listener listener)
	{
		this.listener = listener;
	}

	/**
	 * Starting before binding keeps the service running after unbind until stop is called.
	 * BIND_ABOVE_CLIENT marks the service as more important than this app, and the application
	 * context keeps the binding from being tied to an activity.
	 */
	public final void start (final Context context)
	{
		final Context appContext = context.getApplicationContext ();
		final Intent service = new Intent (appContext, CacheService.class);
		appContext.startService (service);
		this.bound = appContext.bindService (service, this.serviceConnection, Context.BIND_ABOVE_CLIENT);
	}

	/**
	 * Unbinds first, which unregisters the callback, then stops the started service.
	 */
	public final void stop (final Context context)
	{
		final Context appContext = context.getApplicationContext ();
		this.unbind (appContext);
		appContext.stopService (new Intent (appContext, CacheService.class));
	}

	/**
	 * Can be called repeatedly. A NullPointerException from a missing binder and any remote
	 * failure are swallowed, and unbindService runs only while bound is true.
	 */
	public final void unbind (final Context context)
	{
		final Context appContext = context.getApplicationContext ();

		try
		{
			this.cacheService.unregisterCallback ();
		} catch (final RemoteException | NullPointerException ignored)
		{
		}

		this.cacheService = null;

		if (this.bound)
		{
			this.bound = false;
			appContext.unbindService (this.serviceConnection);
		}
	}

	/**
	 * Does nothing when not connected; the mode is sent to the service as its enum name.
	 */
	@SuppressWarnings ("WeakerAccess")
	public final void startDownload (final ErrorHandler errors, final SplashScreenActivity.SplashscreenDownloadMode mode)
	{
		if ((this.cacheService != null) && this.bound)
		{
			try
			{
				this.cacheService.startDownload (mode.name ());
			} catch (final RemoteException e)
			{
				//noinspection ThrowableResultOfMethodCallIgnored
				errors.onError (ErrorBuilder.from (e).error);
			}
		}
	}

	@SuppressWarnings ("WeakerAccess")
	public final boolean isReady (final ErrorHandler errors)
	{
		if ((this.cacheService == null) || !this.bound)
		{
			return false;
		}

		try
		{
			return this.cacheService.isReady ();
		} catch (final RemoteException e)
		{
			//noinspection ThrowableResultOfMethodCallIgnored
			errors.onError (ErrorBuilder.from (e).error);
		}
		return false;
	}

	/**
	 * A null or empty answer from the service gives defaultMode. A name that matches no constant
	 * makes valueOf throw IllegalArgumentException, which is not caught here.
	 */
	@SuppressWarnings ({"WeakerAccess", "ConstantConditions"})
	public final SplashScreenActivity.SplashscreenDownloadMode getDownloadMode (final ErrorHandler errors, final SplashScreenActivity.SplashscreenDownloadMode defaultMode)
	{
		if ((this.cacheService == null) || !this.bound)
		{
			return defaultMode;
		}

		try
		{
			final String i = this.cacheService.getDownloadMode ();

			if ((i == null) || i.isEmpty ())
			{
				return defaultMode;
			}

			return SplashScreenActivity.SplashscreenDownloadMode.valueOf (i);
		} catch (final RemoteException e)
		{
			//noinspection ThrowableResultOfMethodCallIgnored
			errors.onError (ErrorBuilder.from (e).error);
		}
		return defaultMode;
	}

	/**
	 * Returns false both when not connected and when the remote call fails, so false alone does
	 * not say which happened.
	 */
	@SuppressWarnings ({"WeakerAccess", "BooleanMethodIsAlwaysInverted"})
	public final boolean setDownloadMode (final SplashScreenActivity.SplashscreenDownloadMode mode, final ErrorHandler errors)
	{
		if ((this.cacheService == null) || !this.bound)
		{
			return false;
		}

		try
		{
			return this.cacheService.setDownloadMode (mode.name ());
		} catch (final RemoteException e)
		{
			//noinspection ThrowableResultOfMethodCallIgnored
			errors.onError (ErrorBuilder.from (e).error);
		}
		return false;
	}

	@SuppressWarnings ("WeakerAccess")
	public final void clearCache (final ErrorHandler errors)
	{
		if ((this.cacheService == null) || !this.bound)
		{
			return;
		}

		try
		{
			this.cacheService.clearCache ();
		} catch (final RemoteException e)
		{
			//noinspection ThrowableResultOfMethodCallIgnored
			errors.onError (ErrorBuilder.from (e).error);
		}
	}

	/**
	 * Always sends false to the service, whatever state the caller is in.
	 */
	@SuppressWarnings ("WeakerAccess")
	public final void setBackgroundMode (final ErrorHandler errors)
	{
		if ((this.cacheService == null) || !this.bound)
		{
			return;
		}

		try
		{
			this.cacheService.setBackgroundMode (false);
		} catch (final RemoteException e)
		{
			//noinspection ThrowableResultOfMethodCallIgnored
			errors.onError (ErrorBuilder.from (e).error);
		}
	}

	@SuppressWarnings ("WeakerAccess")
	public final boolean hasUpdates (final ErrorHandler errors)
	{
		if ((this.cacheService == null) || !this.bound)
		{
			return false;
		}

		try
		{
			return this.cacheService.hasUpdates ();
		} catch (final RemoteException e)
		{
			//noinspection ThrowableResultOfMethodCallIgnored
			errors.onError (ErrorBuilder.from (e).error);
		}
		return false;
	}

	@SuppressWarnings ("WeakerAccess")
	public final boolean isCompleted (final ErrorHandler errors)
	{
		if ((this.cacheService == null) || !this.bound)
		{
			return false;
		}

		try
		{
			return this.cacheService.isCompleted ();
		} catch (final RemoteException e)
		{
			//noinspection ThrowableResultOfMethodCallIgnored
			errors.onError (ErrorBuilder.from (e).error);
		}
		return false;
	}

	@SuppressWarnings ("WeakerAccess")
	public final boolean isStarted (final ErrorHandler errors)
	{
		if ((this.cacheService == null) || !this.bound)
		{
			return false;
		}

		try
		{
			return this.cacheService.isStarted ();
		} catch (final RemoteException e)
		{
			//noinspection ThrowableResultOfMethodCallIgnored
			errors.onError (ErrorBuilder.from (e).error);
		}
		return false;
	}

	/**
	 * A result of 0 stands both for not connected and for a failed remote call.
	 */
	@SuppressWarnings ("WeakerAccess")
	public final int getProgress (final ErrorHandler errors)
	{
		if ((this.cacheService == null) || !this.bound)
		{
			return 0;
		}

		try
		{
			return this.cacheService.getProgress ();
		} catch (final RemoteException e)
		{
			//noinspection ThrowableResultOfMethodCallIgnored
			errors.onError (ErrorBuilder.from (e).error);
		}
		return 0;
	}

	/**
	 * Reads the code and the message with two separate remote calls. When not connected, or when
	 * either call fails, the result is the pair (0, "").
	 */
	@SuppressWarnings ("WeakerAccess")
	public final Pair2<Integer, String> getStatus (final ErrorHandler errors)
	{
		if ((this.cacheService == null) || !this.bound)
		{
			return new Pair2<> (0, "");
		}

		try
		{
			return new Pair2<> (this.cacheService.getStatus (),
			                    this.cacheService.getStatusMessage ());
		} catch (final RemoteException e)
		{
			//noinspection ThrowableResultOfMethodCallIgnored
			errors.onError (ErrorBuilder.from (e).error);
		}
		return new Pair2<> (0, "");
	}

	/**
	 * null can mean not connected, a remote failure, or no message from the service.
	 */
	@SuppressWarnings ({"WeakerAccess", "NullableProblems"})
	@Nullable
	public final String getErrorMessage (final ErrorHandler errors)
	{
		if ((this.cacheService == null) || !this.bound)
		{
			return null;
		}

		try
		{
			return this.cacheService.getErrorMessage ();
		} catch (final RemoteException e)
		{
			//noinspection ThrowableResultOfMethodCallIgnored
			errors.onError (ErrorBuilder.from (e).error);
		}
		return null;
	}

	/**
	 * onConnected comes from the connection. The rest map from the service callback: onPageCached
	 * to onProgress, onEntryStored to onProgressDetailed, onCleared to onStopped, onError to
	 * onFailed, and onResult to onError.
	 */
	@SuppressWarnings ("WeakerAccess")
	public interface Listener
	{
		void onConnected ();

		void onProgress (String page, int progress);

		void onProgressDetailed (String c, String p, int progress);

		void onError (Throwable throwable, boolean fatal);

		void onCompleted ();

		void onStopped ();

		void onFailed ();
	}
}
