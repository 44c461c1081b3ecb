/*
 * Shows a chat web page over a background that can be tapped. Orientation is locked before
 * super.onCreate, then the web view loads the ChatUtils chat URL with an empty action map and is
 * given a loading view.
 */
package com.talrerel.osmose.android.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.common.collect.Maps
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.ChatUtils
import com.talrerel.osmose.android.util.lockScreenOrientation
import com.talrerel.osmose.android.util.views.TalrerelWebView

class WebViewChatActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        lockScreenOrientation(this, true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webview_chat_activity)

        // Tapping the background closes the chat
        findViewById<View>(R.id.webview_background).setOnClickListener {
            // This behaves like the back key and closes the activity.
            super.onBackPressed()
        }

        val webView = findViewById<TalrerelWebView>(R.id.webview)
        webView.loadUrlWithActions(ChatUtils.chatUrl(this), Maps.newHashMap())
        webView.setLoadingView(findViewById(R.id.webview_loading))
    }

    companion object
}
