/*
 * Shows one web page, loaded from a flavor-specific string resource, inside the base activity's
 * content frame, with previous and next buttons. onCreate inflates the layout, wires both buttons
 * to the web view's history and loads the page. A page-change listener then keeps each button
 * enabled only when there is history in its direction. The hardware back key walks back through
 * web history before the activity's normal back handling runs.
 */
package com.talrerel.osmose.android.activities

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.google.common.collect.Maps
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.navigation.Destination
import com.talrerel.osmose.android.navigation.NavigationDrawerItem
import com.talrerel.osmose.android.util.getFlavorString
import com.talrerel.osmose.android.util.lockScreenOrientation
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.TalrerelWebView

class WebViewClassicActivity : BaseActivity() {

    private var webView: TalrerelWebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        lockScreenOrientation(this)
        super.onCreate(savedInstanceState)
        setTitle("")
        // With attachToRoot true, the inflated views join the activity hierarchy, so the
        // findViewById calls below can reach them.
        layoutInflater.inflate(
            R.layout.webview_classic_activity,
            findViewById<ViewGroup>(R.id.content_frame),
            true
        )

        webView = findViewById<TalrerelWebView>(R.id.webview)
        val previous = findViewById<TalrerelImageButton>(R.id.webview_previous)
        previous.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                webView?.goBack()
            }
        })
        val next = findViewById<TalrerelImageButton>(R.id.webview_next)
        next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                webView?.goForward()
            }
        })
        // The non-null assertion requires the inflated layout to contain R.id.webview; without it
        // this throws.
        webView!!.run {
            loadUrlWithActions(this@WebViewClassicActivity.getFlavorString(R.string.web_link), Maps.newHashMap())
            disableNavigation()
            // The loading view lives in the activity layout, not inside the web view
            setLoadingView(this@WebViewClassicActivity.findViewById<View>(R.id.webview_loading))
            // Button states change only on page changes, so until the first one they keep their
            // layout defaults.
            setPageChangeListener(object: TalrerelWebView.PageChangeListener {
                override fun onPageChanged() {
                    previous.isEnabled = webView!!.canGoBack()
                    next.isEnabled = webView!!.canGoForward()
                }
            })
        }
    }

    override fun onStart() {
        showActivity(Destination.of(NavigationDrawerItem.WEB_LINK))
        super.onStart()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // A null web view counts as having no history. Returning true consumes the key, so
                // the activity stays open while earlier pages remain; otherwise the base class
                // handles back.
                if (webView?.canGoBack() ?: false) {
                    webView?.goBack()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)

    }

    companion object
}
