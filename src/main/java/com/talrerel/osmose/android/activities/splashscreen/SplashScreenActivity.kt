/*
 * Runs the start as a state machine. onCreate picks the credentials, connect starts the cache
 * service client, and the client's listener callbacks move the screen on through show. show is the
 * only place that sets state, and it works out from that state which views and which main-button
 * label appear. The download mode stays in preferences from download or displaySplashScreen until
 * finishStart clears it, so onConnected resumes it after a restart. logout and displaySplashScreen
 * let other code send the screen back to the credentials form, or start it over for a download.
 */
package com.talrerel.osmose.android.activities.splashscreen

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.common.base.Optional
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.services.CacheServiceClient
import com.talrerel.osmose.android.util.AppOpeningManager
import com.talrerel.osmose.android.util.TalrerelPreferences
import com.talrerel.osmose.core.controller.common.ErrorBuilder

/**
 * The app's start screen: takes the user's credentials (stored, default or typed in), has the
 * cache service download the content, and hands the start over to the AppOpeningManager once the
 * content is usable (it opens the home screen, the configurator or the link the app was opened by).
 */
class SplashScreenActivity : AppCompatActivity(), CacheServiceClient.Listener {

    /**
     * IDLE lasts until onCreate's first show. DEFAULT_CREDENTIALS and STORED_CREDENTIALS only
     * record where the credentials came from while connecting, and they show no button.
     */
    enum class SplashScreenState {
        IDLE,
        WAITING_CREDENTIALS,
        DEFAULT_CREDENTIALS,
        STORED_CREDENTIALS,
        WAITING_FOR_CONFIRMATION,
        WAITING_FOR_CONFIRMATION_NOT_USABLE,
        DOWNLOADING,
        PAUSED,
        FINISHED,
    }

    /** A download asked for from the settings: an update now, or all the content for offline use. */
    enum class SplashscreenDownloadMode { FORCE_UPDATE, OFFLINE_MODE }

    class ViewHolder(view: View) {
        val progress: ProgressBar = view.findViewById(R.id.splashscreen_progress)
        val status: TextView = view.findViewById(R.id.splashscreen_status)
        val credentials: View = view.findViewById(R.id.splashscreen_credentials)
        val login: EditText = view.findViewById(R.id.splashscreen_login)
        val password: EditText = view.findViewById(R.id.splashscreen_password)
        val mainButton: Button = view.findViewById(R.id.splashscreen_main_button)
        val secondaryButton: Button = view.findViewById(R.id.splashscreen_secondary_button)
    }

    private val client = CacheServiceClient()
    /** The cache service's failures end in a logout. */
    private val errors = LogoutErrorHandler(this)
    private val appOpening = AppOpeningManager()
    /**
     * Set in onCreate. show and every callback read it, so none of them may run before onCreate.
     */
    private lateinit var views: ViewHolder
    var state = SplashScreenState.IDLE
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splashscreen)
        views = ViewHolderFactory.createViewHolder(findViewById(R.id.splashscreen_root))
        // The listener is set here, before connect below can call client.start.
        client.setListener(this)
        appOpening.attach(this, AppOpeningManager.Origin.APP_START)
        appOpening.onPermissionReady()
        views.mainButton.setOnClickListener { onMainButtonClicked() }
        // This button is visible only in WAITING_FOR_CONFIRMATION. It skips the offered update and
        // starts the app with the content it already has.
        views.secondaryButton.setOnClickListener { finishStart() }
        // A start carrying this package-prefixed extra drops the stored credentials first, so the
        // choice below falls to the default or typed ones.
        if (intent.getBooleanExtra(packageName + "LOGOUT_MODE", false)) {
            TalrerelPreferences.unsetLoginPassword()
        }
        val defaultLogin = getString(R.string.default_login)
        // Stored credentials come first. Otherwise a non-empty default_login is stored with
        // default_password and used. Otherwise the form asks: with nothing stored and
        // default_login empty, the screen waits in WAITING_CREDENTIALS until the main button is
        // clicked.
        when {
            TalrerelPreferences.login.isPresent && TalrerelPreferences.password.isPresent -> connect(SplashScreenState.STORED_CREDENTIALS)
            defaultLogin.isNotEmpty() -> {
                TalrerelPreferences.setLoginPassword(defaultLogin, getString(R.string.default_password))
                connect(SplashScreenState.DEFAULT_CREDENTIALS)
            }
            else -> show(SplashScreenState.WAITING_CREDENTIALS)
        }
    }

    override fun onDestroy() {
        appOpening.detach()
        client.unbind(this)
        super.onDestroy()
    }

    /**
     * show runs before start, so state tells which credentials are in use while the client
     * connects and until onConnected.
     */
    private fun connect(credentialsState: SplashScreenState) {
        show(credentialsState)
        client.start(this)
    }

    private fun onMainButtonClicked() {
        when (state) {
            SplashScreenState.WAITING_CREDENTIALS -> {
                val login = views.login.text.toString()
                // An empty login keeps the form up; the password may be empty.
                if (login.isEmpty()) return
                TalrerelPreferences.setLoginPassword(login, views.password.text.toString())
                connect(SplashScreenState.STORED_CREDENTIALS)
            }
            // From both confirmation states and after a pause, the main button forces an update
            // download.
            SplashScreenState.WAITING_FOR_CONFIRMATION,
            SplashScreenState.WAITING_FOR_CONFIRMATION_NOT_USABLE,
            SplashScreenState.PAUSED -> download(SplashscreenDownloadMode.FORCE_UPDATE)
            else -> {}
        }
    }

    /**
     * A download asked for from the settings starts at once; else content with updates is
     * offered for update, and no usable content must be downloaded first.
     */
    override fun onConnected() {
        // A mode left in preferences, whether asked for from the settings or from a download that
        // never finished, bypasses the readiness checks.
        val mode = TalrerelPreferences.downloadMode
        when {
            mode.isPresent -> download(mode.get())
            // Ready content with updates waits for the user's choice, and ready content without
            // updates starts the app at once. Content that is not usable can only be downloaded.
            client.isReady(errors) -> if (client.hasUpdates(errors)) show(SplashScreenState.WAITING_FOR_CONFIRMATION) else finishStart()
            else -> show(SplashScreenState.WAITING_FOR_CONFIRMATION_NOT_USABLE)
        }
    }

    private fun download(mode: SplashscreenDownloadMode) {
        // Stored before the download starts, so a restart resumes it through onConnected.
        TalrerelPreferences.downloadMode = Optional.of(mode)
        show(SplashScreenState.DOWNLOADING)
        client.startDownload(errors, mode)
    }

    override fun onProgress(page: String, progress: Int) {
        views.progress.progress = progress
        views.status.text = page
    }

    /**
     * Only the bar follows the detailed progress; the status text keeps the last page name from
     * onProgress.
     */
    override fun onProgressDetailed(c: String, p: String, progress: Int) {
        views.progress.progress = progress
    }

    override fun onError(throwable: Throwable, fatal: Boolean) {
        val error = ErrorBuilder.from(throwable).error
        // A fatal error logs out to the credentials form. Any other error only shows its message
        // in the status line and keeps the current state.
        if (fatal) logout(this, error) else views.status.text = error.message
    }

    override fun onCompleted() = finishStart()

    override fun onStopped() = show(SplashScreenState.PAUSED)

    /**
     * Same as a stop, but with the failure text. The retry button then starts a FORCE_UPDATE
     * download whatever mode failed.
     */
    override fun onFailed() {
        show(SplashScreenState.PAUSED)
        views.status.setText(R.string.download_failed)
    }

    private fun finishStart() {
        show(SplashScreenState.FINISHED)
        // Clearing the mode keeps the next start from running the download again.
        TalrerelPreferences.downloadMode = Optional.absent()
        appOpening.onAppUpdateReady()
    }

    private fun show(newState: SplashScreenState) {
        state = newState
        views.credentials.visibility = if (newState == SplashScreenState.WAITING_CREDENTIALS) View.VISIBLE else View.GONE
        views.progress.visibility = if (newState == SplashScreenState.DOWNLOADING || newState == SplashScreenState.PAUSED) View.VISIBLE else View.GONE
        views.secondaryButton.visibility = if (newState == SplashScreenState.WAITING_FOR_CONFIRMATION) View.VISIBLE else View.GONE
        // A label of 0 means no main button: IDLE, both credential-source states, DOWNLOADING and
        // FINISHED hide it, while PAUSED, for example, shows it reading retry.
        val action = when (newState) {
            SplashScreenState.WAITING_CREDENTIALS -> R.string.validate
            SplashScreenState.WAITING_FOR_CONFIRMATION, SplashScreenState.WAITING_FOR_CONFIRMATION_NOT_USABLE -> R.string.download
            SplashScreenState.PAUSED -> R.string.retry
            else -> 0
        }
        views.mainButton.visibility = if (action == 0) View.GONE else View.VISIBLE
        if (action != 0) views.mainButton.setText(action)
    }

    companion object {
        /** Forgets the credentials after an error that refuses them, and asks for them again. */
        fun logout(activity: SplashScreenActivity, error: ErrorBuilder.TalrerelError) {
            // Cleared before the form shows, so a later onCreate does not connect again with the
            // refused credentials.
            TalrerelPreferences.unsetLoginPassword()
            activity.client.unbind(activity)
            activity.show(SplashScreenState.WAITING_CREDENTIALS)
            activity.views.status.text = error.message
        }

        /** Starts over on the start screen for the given download, in place of the app's screens. */
        fun displaySplashScreen(activity: Activity, mode: SplashscreenDownloadMode) {
            // Stored before the restart, because the new activity reads the mode only from
            // preferences, in onConnected.
            TalrerelPreferences.downloadMode = Optional.of(mode)
            val intent = Intent(activity, SplashScreenActivity::class.java)
            // CLEAR_TASK with NEW_TASK drops the app's open screens so the start screen stands
            // alone, and finish also ends the calling activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(intent)
            activity.finish()
        }
    }
}
