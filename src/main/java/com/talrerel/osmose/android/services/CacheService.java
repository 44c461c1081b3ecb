/*
 * A bound client registers its callback and starts a download through the binder; the work runs on
 * an RxJava io thread, caching each initialization api in order, then storing the files the chosen
 * mode needs. The io thread writes status, progress and messages to volatile fields that the
 * binder's getters read, so a client can poll them or wait for callbacks. Completion or failure
 * ends the run in a final status, and clearing the cache sets it back to idle.
 */
package com.talrerel.osmose.android.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.CacheServiceBinder;
import com.talrerel.osmose.android.CacheServiceCallback;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity;
import com.talrerel.osmose.android.api.AndroidDataManager;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.TalrerelPreferences;
import com.talrerel.osmose.core.api.fetch.DownloadState;
import com.talrerel.osmose.core.cache.factory.CacheState;
import com.talrerel.osmose.core.controller.api.CacheDownloader;
import com.talrerel.osmose.core.database.Database;
import com.talrerel.osmose.core.datalayer.utils.DownloadMode;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;

import java.util.Date;
import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Downloads the catalog for the app's start: each api of the initialization through the data
 * layer's CacheDownloader, then the documents, telling the one bound client (CacheServiceClient)
 * its progress through CacheServiceCallback and the user through the download notification.
 */
public final class CacheService extends Service
{
	/**
	 * Values getStatus reports: a run goes from IDLE to DOWNLOADING, then to COMPLETED or FAILED,
	 * and clearCache puts it back to IDLE.
	 */
	private static final int STATUS_IDLE = 0;
	private static final int STATUS_DOWNLOADING = 1;
	private static final int STATUS_COMPLETED = 2;
	private static final int STATUS_FAILED = 3;

	private DownloadNotifier notifier;
	/**
	 * Registering replaces the previous callback; each notifying method copies it to a local
	 * first, so an unregister in between can't leave a null.
	 */
	private volatile CacheServiceCallback callback;
	/**
	 * Kept so onDestroy can dispose the running chain; set back to null when the run completes or
	 * fails.
	 */
	private volatile Disposable download;
	private volatile int status = STATUS_IDLE;
	/**
	 * Last progress value reported by the data layer; a completed run reads 1000.
	 */
	private volatile int progress;
	private volatile String statusMessage = "";
	private volatile String errorMessage;
	/**
	 * Name of the mode the last run started with, or whatever setDownloadMode stored while no run
	 * was active.
	 */
	private volatile String downloadMode = "";
	/**
	 * While true, progress is also shown in the download notification.
	 */
	private volatile boolean background;

	private final CacheServiceBinder.CacheServiceListener binder = new CacheServiceBinder.CacheServiceListener ()
	{
		@Override
		public void registerCallback (final CacheServiceCallback callback)
		{
			CacheService.this.callback = callback;
		}

		@Override
		public void unregisterCallback ()
		{
			CacheService.this.callback = null;
		}

		@Override
		public void startDownload (final String mode)
		{
			// An unknown mode name makes Enum.valueOf throw IllegalArgumentException before any
			// state changes.
			CacheService.this.startDownload (SplashScreenActivity.SplashscreenDownloadMode.valueOf (mode));
		}

		/** Content is usable once a catalog is stored. */
		@Override
		public boolean isReady ()
		{
			return Database.cache ().state (DownloadMode.REQUIRED, false) != CacheState.EMPTY;
		}

		@Override
		public String getDownloadMode ()
		{
			return CacheService.this.downloadMode;
		}

		/** Refused while a download runs: its mode can't change under it. */
		@Override
		public boolean setDownloadMode (final String mode)
		{
			if (CacheService.this.status == STATUS_DOWNLOADING)
			{
				return false;
			}
			CacheService.this.downloadMode = mode;
			return true;
		}

		@Override
		public void clearCache ()
		{
			CacheService.this.clearCache ();
		}

		@Override
		public void setBackgroundMode (final boolean background)
		{
			CacheService.this.background = background;
			if (!background)
			{
				// Leaving background mode takes the service out of the foreground notification.
				CacheService.this.notifier.removeForeground (CacheService.this, false);
			}
		}

		/** Stored content still lacking documents it needs has an update to take. */
		@Override
		public boolean hasUpdates ()
		{
			return Database.cache ().state (DownloadMode.REQUIRED, false) == CacheState.MISSING_DOCUMENTS;
		}

		@Override
		public boolean isCompleted ()
		{
			return CacheService.this.status == STATUS_COMPLETED;
		}

		@Override
		public boolean isStarted ()
		{
			return CacheService.this.status == STATUS_DOWNLOADING;
		}

		@Override
		public int getProgress ()
		{
			return CacheService.this.progress;
		}

		@Override
		public int getStatus ()
		{
			return CacheService.this.status;
		}

		@Override
		public String getStatusMessage ()
		{
			return CacheService.this.statusMessage;
		}

		@Override
		public String getErrorMessage ()
		{
			return CacheService.this.errorMessage;
		}
	};

	@Override
	public void onCreate ()
	{
		super.onCreate ();
		// Created here so it exists before any client can bind and trigger a notification.
		this.notifier = new DownloadNotifier (this);
	}

	@Override
	public IBinder onBind (final Intent intent)
	{
		return this.binder;
	}

	@Override
	public void onDestroy ()
	{
		// Read once into a local because the io thread may set the field to null meanwhile.
		final Disposable running = this.download;
		if (running != null)
		{
			running.dispose ();
		}
		super.onDestroy ();
	}

	/**
	 * The update downloads what the app needs to run; the offline mode everything, documents
	 * included. A second call while a download runs is ignored.
	 */
	private synchronized void startDownload (final SplashScreenActivity.SplashscreenDownloadMode mode)
	{
		// The method is synchronized, so two concurrent binder calls can't both pass this check
		// and start two chains.
		if (this.status == STATUS_DOWNLOADING)
		{
			return;
		}
		// Resets what the getters expose, so a poll right after this call sees a fresh run.
		this.downloadMode = mode.name ();
		this.status = STATUS_DOWNLOADING;
		this.progress = 0;
		this.errorMessage = null;
		this.statusMessage = this.getString (R.string.download_status);
		final DownloadMode documents = (mode == SplashScreenActivity.SplashscreenDownloadMode.OFFLINE_MODE) ? DownloadMode.ALL : DownloadMode.REQUIRED;
		if (this.background)
		{
			this.notifier.showStartNotification (this, this.statusMessage);
		}
		// prepare runs on an io thread; concatMap refreshes one api at a time in list order,
		// ignoreElements drops the page values once reported, and Single.defer holds back
		// downloadAllFiles until every api is cached. With no observeOn, the handlers run off the
		// main thread, and an error in any step skips the rest and reaches onFailed.
		this.download = Single.fromCallable (() -> this.prepare (documents))
				.subscribeOn (Schedulers.io ())
				.flatMapPublisher (apis -> Flowable.fromIterable (apis).concatMap (endpoint ->
						AndroidDataManager.INSTANCE.refreshCache (this, CacheDownloader.infoOf (endpoint), false)
								.doOnNext (done -> this.onPageCached (CacheDownloader.infoOf (endpoint).getApiName (), done))))
				.ignoreElements ()
				.andThen (Single.defer (() -> CacheDownloader.downloadAllFiles (documents, (downloaded, toDownload, done) ->
						this.onEntryStored (downloaded, toDownload, done)).second))
				.subscribe (ok -> this.onCompleted (), this::onFailed);
	}

	/** Readies the apis of the initialization and the download state from the first of them. */
	private List<APIEndpoint> prepare (final DownloadMode documents)
	{
		CacheDownloader.initializeApiData ();
		final List<APIEndpoint> apis = CacheDownloader.instance ().getInitializationApis ();
		// An empty api list makes get(0) throw, which fromCallable turns into an error ending in
		// onFailed.
		DownloadState.DownloadStep.API.setNextEndpoint (apis.get (0));
		this.progress = CacheDownloader.onPrepareDownload (documents, false, DownloadState.DownloadStep.API);
		return apis;
	}

	private void onPageCached (final String page, final int done)
	{
		this.progress = done;
		// The cached api's name becomes the status message, and the notification shows it under
		// the generic download title.
		this.statusMessage = page;
		if (this.background)
		{
			this.notifier.updateProgress (this, this.getString (R.string.download_status), page, done);
		}
		final CacheServiceCallback listener = this.callback;
		if (listener != null)
		{
			try
			{
				// A RemoteException means the client's process is gone; the download carries on
				// regardless.
				listener.onPageCached (page, done);
			} catch (final RemoteException ignored)
			{
			}
		}
	}

	private void onEntryStored (final long downloaded, final long toDownload, final int done)
	{
		this.progress = done;
		final CacheServiceCallback listener = this.callback;
		if (listener != null)
		{
			try
			{
				listener.onEntryStored (String.valueOf (downloaded), String.valueOf (toDownload), done);
			} catch (final RemoteException ignored)
			{
			}
		}
	}

	private void onCompleted ()
	{
		// The time of the last full update is saved before the status turns to completed.
		TalrerelPreferences.INSTANCE.setLastCacheUpdate (new Date ());
		this.status = STATUS_COMPLETED;
		this.progress = 1000;
		this.download = null;
		final CacheServiceCallback listener = this.callback;
		if (listener != null)
		{
			try
			{
				listener.onCompleted ();
			} catch (final RemoteException ignored)
			{
			}
		}
		// The completion notification is shown whether or not a client is bound.
		this.notifier.showCompleted (this);
	}

	/** The failure goes to the client (not fatal: the download can be retried), then the failed state. */
	private void onFailed (final Throwable throwable)
	{
		this.status = STATUS_FAILED;
		this.errorMessage = throwable.getMessage ();
		this.download = null;
		this.notifier.showFailed (this);
		final CacheServiceCallback listener = this.callback;
		if (listener != null)
		{
			final Bundle result = new Bundle ();
			// The result bundle reaches the client before onError, so it can read the cause when
			// the error arrives.
			result.putSerializable ("THROWABLE_KEY", throwable);
			result.putBoolean ("IS_FATAL_KEY", false);
			try
			{
				listener.onResult (result);
				listener.onError ();
			} catch (final RemoteException ignored)
			{
			}
		}
	}

	/** Empties every cache: the content has to be downloaded again. */
	private void clearCache ()
	{
		// Any error from clearing is kept only as the message getErrorMessage returns.
		CacheDownloader.onApiError (Optional.absent (), throwable -> this.errorMessage = throwable.getMessage ());
		TalrerelPreferences.INSTANCE.setLastCacheUpdate (null);
		this.status = STATUS_IDLE;
		this.progress = 0;
		final CacheServiceCallback listener = this.callback;
		if (listener != null)
		{
			try
			{
				listener.onCleared ();
			} catch (final RemoteException ignored)
			{
			}
		}
	}
}
