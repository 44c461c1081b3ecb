/*
 * WebView set up with JavaScript, DOM storage and database storage. Its navigation goes through a
 * PageClient that holds the shared state: URLs mapped to optional actions, a navigation flag, and
 * the loading state. PageClient fades an optional loading view in and out and notifies listeners
 * as pages start, become visible and finish. The setters on the outer view write into that client
 * and push its current state out at once.
 */
package com.talrerel.osmose.android.util.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.talrerel.osmose.android.util.AnimatorManager;
import com.talrerel.osmose.android.util.ViewUtils;

import java.util.Map;

public class TalrerelWebView extends WebView {

    private PageClient pageClient = new PageClient();

    public TalrerelWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setWebViewClient(pageClient);
        setWebChromeClient(new WebChromeClient());
        final WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // JELLY_BEAN_MR1 is API 17; on older versions the plugin state is set instead.
            settings.setMediaPlaybackRequiresUserGesture(true);
        } else {
            settings.setPluginState(WebSettings.PluginState.ON);
        }

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Reporting itself as a text editor lets the input method treat this view as one that
        // accepts typed input.
        return true;
    }

    public final void loadUrlWithActions(final String javaScript, final Map<String, Optional<Runnable>> actions) {
        pageClient.actions.clear();
        // The loaded URL itself is mapped to an absent action, so a later navigation request for
        // that same URL runs nothing.
        pageClient.actions.put(javaScript, Optional.absent());
        pageClient.actions.putAll(actions);
        loadUrl(javaScript);
    }

    public final void disableNavigation() {
        pageClient.allowNavigation = false;
    }

    public final void setLoadingView(final View loadingView) {
        pageClient.loadingView = loadingView;
        // Applies the current loading state to the new view at once, rather than waiting for the
        // next page event.
        pageClient.updateLoadingView();
    }

    public final void setLoadingListener(final TalrerelWebView.LoadingListener loadingListener) {
        pageClient.loadingListener = loadingListener;
        // Notifies the new listener right away so it sees the current state.
        pageClient.notifyLoadingListener();
    }

    public final void setPageChangeListener(final TalrerelWebView.PageChangeListener changeListener) {
        pageClient.pageChangeListener = changeListener;
        pageClient.notifyPageChanged();
    }

    public final boolean isPageLoading() {
        return pageClient.loading;
    }

    static final class PageClient extends WebViewClient {
        private final Map<String, Optional<Runnable>> actions;
        private boolean allowNavigation = true;
        private String currentUrl;
        private boolean loading;
        @Nullable private View loadingView;
        @Nullable private TalrerelWebView.LoadingListener loadingListener;
        @Nullable private TalrerelWebView.PageChangeListener pageChangeListener;

        private PageClient() {
            actions = Maps.newHashMap();
            currentUrl = "";
        }

        @SuppressWarnings("deprecation")
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String urlStrint) {
            return handleUrl(urlStrint);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(request.getUrl().toString());
        }

        private boolean handleUrl(String url) {
            // If the URL is a key in actions, the mapped action runs when present and false is
            // returned; any other URL returns the allowNavigation flag.
            boolean shouldLoad = allowNavigation;
            if (actions.containsKey(url)) {
                shouldLoad = false;
                if (actions.get(url).isPresent()) {
                    actions.get(url).get().run();
                }
            }

            return shouldLoad;
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Records which URL is loading so that onPageFinished can tell whether a finish
            // belongs to it.
            currentUrl = url;
            setLoading(true);
        }

        @Override
        public final void onPageCommitVisible(WebView view, String url){
            super.onPageCommitVisible(view, url);
            notifyPageChanged();
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A finish for any other URL is ignored. For example, if page A starts and then page B
            // starts, a late finish for A leaves loading true until B finishes.
            if (currentUrl.equals(url)) {
                setLoading(false);
            }
        }

        private void setLoading(final boolean loading) {
            final boolean wasLoading = this.loading;
            this.loading = loading;
            // The loading view is updated on every call, but the listener hears only actual
            // changes, such as from false to true.
            updateLoadingView();

            if (wasLoading != loading) {
                notifyLoadingListener();
            }
        }

        private void updateLoadingView() {
            if (loadingView != null) {
                // Cancelling first stops a running fade from fighting the new one.
                AnimatorManager.cancelAnimations(loadingView);
                ViewUtils.AnimationBuilder
                    .forView(loadingView, loading ? ViewUtils.AnimationType.ALPHA_IN : ViewUtils.AnimationType.ALPHA_OUT)
                    .start();
            }
        }

        private void notifyLoadingListener() {
            if (loadingListener != null) {
                loadingListener.onLoadingChanged();
            }
        }

        private void notifyPageChanged() {
            if (pageChangeListener != null) {
                pageChangeListener.onPageChanged();
            }
        }
    }

    public interface LoadingListener {
        void onLoadingChanged();
    }

    public interface PageChangeListener {
        void onPageChanged();
    }
}
