/*
 * Shows a dialog-style screen that loads a web form into a web view and reacts when the page
 * reaches one of two configured result addresses. Callers use the companion start method, which
 * puts the form parameters into the intent; onCreate reads them, binds the views held by the inner
 * view holder, wires the buttons and loads the form. The success and failure handlers set the
 * state, and refreshButtons turns that state into the labels and enabled flags of the two buttons.
 * It runs again whenever the web view reports a loading change, and the holder's view references
 * are released in onDestroy.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.common.base.Optional
import com.google.common.collect.Maps
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.lockScreenOrientation
import com.talrerel.osmose.android.util.views.FragmentView2
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.android.util.views.TalrerelWebView
import com.talrerel.osmose.core.controller.application.AnalyticsSender as Analytics
import com.talrerel.osmose.core.app.modules.AnalyticsApp
import com.talrerel.osmose.core.controller.controllers.quote.QuoteController

/**
 * This activity allows a user to submit a web form displayed in an [TalrerelWebView].
 */
class WebViewFormActivity : AppCompatActivity(), TalrerelWebView.LoadingListener {

    /**
     * Its view fields stay null until attach and become null again after detach, so the non-null
     * assertions below rely on being called in between.
     */
    private val webviewView: WebviewView = WebviewView()
    private var parameters: QuoteController.WebFormParameters? = null
    /**
     * Outcome of the current load; every reloadContent puts it back to IDLE.
     */
    private var state: WebviewDialogState = WebviewDialogState.IDLE

    override fun onCreate(savedInstanceState: Bundle?) {
        lockScreenOrientation(this, true)
        super.onCreate(savedInstanceState)

        // Reads the extra written by start under the same key.
        this.parameters = getIntent().getSerializableExtra(PARAMETERS_KEY)
            as QuoteController.WebFormParameters
        if (this.parameters == null) {
            throw IllegalArgumentException("Parameters are not optional !")
        }

        this.setContentView(R.layout.webview_form_activity)

        val backgroundView = this.findViewById<View>(R.id.webview_background)
        // Attaching runs WebviewView.init, which fills the fields used by every listener set up
        // below, so it must come first.
        this.webviewView.attach(backgroundView, savedInstanceState)

        // A tap on the area around the background view closes the screen the same way Back does.
        val container: View = backgroundView.getParent() as View
        container.setOnClickListener(
            View.OnClickListener { v -> this@WebViewFormActivity.onBackPressed() }
        )

        this.webviewView.mainButton!!.setOnClickListener(
            View.OnClickListener { v -> this@WebViewFormActivity.onPositiveButtonClicked() }
        )

        this.webviewView.secondaryButton!!.setOnClickListener(
            View.OnClickListener { v -> this@WebViewFormActivity.onNegativeButtonClicked() }
        )

        this.webviewView.webview!!.setLoadingView(this.webviewView.loadingView)
        this.webviewView.webview!!.setLoadingListener(this)

        // The header reads "title - subtitle", e.g. "Home" and "Quote" give "Home - Quote".
        val title: StringBuilder = StringBuilder(this.parameters!!.title)
            .append(" - ")
            .append(this.parameters!!.subtitle)
        this.webviewView.title!!.setText(title)

        this.reloadContent()
    }

    override fun onDestroy() {
        // Nulls the holder's references; later callbacks skip button updates because
        // refreshButtons and the result handlers check isAttached.
        this.webviewView.detach()
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Uses the same fade pair as start, so the screen fades both in and out.
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    private fun reloadContent() {
        state = WebviewDialogState.IDLE

        // Keys are the success and failure addresses from resources, each paired with the handler
        // handed to loadUrlWithActions for that address.
        val authorizedUrls: HashMap<String, Optional<Runnable>> = Maps.newHashMap()
        authorizedUrls.put(
            this.getString(R.string.sender_webview_success_url),
            Optional.of<Runnable>(
                Runnable { this@WebViewFormActivity.setSuccess() }
            )
        )
        authorizedUrls.put(
            this.getString(R.string.sender_webview_failure_url),
            Optional.of<Runnable>(
                Runnable { this@WebViewFormActivity.setFailureWithRetry() }
            )
        )

        // The loaded address is the base address resource followed directly by parameters.url,
        // with no separator added.
        val webview_url: StringBuilder = StringBuilder().append(
            this.getString(R.string.sender_webview_main_url)
        )
        this.webviewView.webview!!.loadUrlWithActions(
            webview_url.append(this.parameters!!.url).toString(),
            authorizedUrls
        )
    }

    private fun refreshButtons(newState: WebviewDialogState) {
        // When detached, neither the state nor the buttons change.
        if (!this.webviewView.isAttached) {
            return
        }

        state = newState

        var mainText: Optional<String>
        var mainEnabled: Boolean
        var secondaryText: Optional<String>
        var secondaryEnabled: Boolean

        // IDLE shows only Cancel; FAILURE shows Retry plus Cancel; SUCCESS shows only Close. Retry
        // and Close stay disabled while the page is still loading.
        when (state) {
            WebviewDialogState.IDLE -> {

                mainText = Optional.of<String>(this.getString(android.R.string.cancel))
                mainEnabled = true

                secondaryText = Optional.absent<String>()
                secondaryEnabled = false
            }
            WebviewDialogState.FAILURE -> {
                mainText = Optional.of<String>(this.getString(R.string.retry))
                mainEnabled = !this.webviewView.webview!!.isPageLoading

                secondaryText = Optional.of<String>(this.getString(android.R.string.cancel))
                secondaryEnabled = true
            }
            WebviewDialogState.SUCCESS -> {
                mainText = Optional.of<String>(this.getString(R.string.close))
                mainEnabled = !this.webviewView.webview!!.isPageLoading

                secondaryText = Optional.absent<String>()
                secondaryEnabled = false
            }
            else -> throw IllegalArgumentException("Unsupported state : $state")
        }

        // An absent label sets null text and fades the button out; a present one fades it in.
        this.webviewView.mainButton!!.setText(mainText.orNull())
        this.webviewView.mainButton!!.setEnabled(mainEnabled)
        ViewUtils.AnimationBuilder.forView(
            this.webviewView.mainButton,
            if (mainText.isPresent)
                ViewUtils.AnimationType.ALPHA_IN
            else
                ViewUtils.AnimationType.ALPHA_OUT
        ).start()

        this.webviewView.secondaryButton!!.setText(secondaryText.orNull())
        this.webviewView.secondaryButton!!.setEnabled(secondaryEnabled)
        ViewUtils.AnimationBuilder.forView(
            this.webviewView.secondaryButton,
            if (secondaryText.isPresent)
                ViewUtils.AnimationType.ALPHA_IN
            else
                ViewUtils.AnimationType.ALPHA_OUT
        ).start()
    }

    override fun onLoadingChanged() {
        // Reapplies the current state so that the enabled flags follow isPageLoading as loading
        // starts or stops.
        this.refreshButtons(state)
    }

    private fun onPositiveButtonClicked() {
        // After a failure the main button retries; in IDLE (Cancel) and SUCCESS (Close) it leaves
        // the screen.
        if (this.state == WebviewDialogState.FAILURE) {
            this.reloadContent()
            // reloadContent already sets IDLE; this call updates the buttons to match.
            this.refreshButtons(WebviewDialogState.IDLE)
        } else {
            this.onBackPressed()
        }
    }

    private fun onNegativeButtonClicked() {
        this.onBackPressed()
    }

    private fun setSuccess() {
        // The event is tracked even when the views are detached; only the button update is
        // skipped.
        Analytics.track(AnalyticsApp.Event.SEND_WEB_FORM)
        if (this.webviewView.isAttached) {
            this.refreshButtons(WebviewDialogState.SUCCESS)
        }
    }

    private fun setFailureWithRetry() {
        if (this.webviewView.isAttached) {
            this.refreshButtons(WebviewDialogState.FAILURE)
        }
    }

    internal enum class WebviewDialogState {
        FAILURE, IDLE, SUCCESS
    }

    /**
     * Holds the views looked up from the attached background view and releases them on free.
     */
    private class WebviewView : FragmentView2() {

        internal var webview: TalrerelWebView? = null

        internal var title: TalrerelTextView? = null

        internal var mainButton: TalrerelButton? = null

        internal var secondaryButton: TalrerelButton? = null

        internal var loadingView: View? = null

        /**
         * Looks up every view inside the given parent; any id missing from it leaves that field
         * null.
         */
        override fun init(parent: View, savedState: Bundle?) {
            this.webview = parent.findViewById(R.id.webview)
            this.title = parent.findViewById(R.id.webviewform_title)
            this.mainButton = parent.findViewById(R.id.webviewform_button_main_button)
            this.secondaryButton = parent.findViewById(R.id.webviewform_button_secondary_button)
            this.loadingView = parent.findViewById(R.id.webview_loading)
        }

        override fun free() {
            this.webview = null
            this.title = null
            this.mainButton = null
            this.secondaryButton = null
            this.loadingView = null
        }
    }

    public companion object {

        private const val PARAMETERS_KEY: String = "WebFormParametersKey"

        /**
         * The parameters travel as a serializable intent extra, and the fade transition is applied
         * to the parent as the new screen opens.
         */
        public fun start(parent: Activity, urlParameters: QuoteController.WebFormParameters) {
            val intent: Intent = Intent(parent, WebViewFormActivity::class.java)
            intent.putExtra(PARAMETERS_KEY, urlParameters)
            parent.startActivity(intent)
            parent.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }
}
