/*
 * Keeps one static WebView, created by initWebView with JavaScript and DOM storage on, and relays
 * its page-start and page-finish callbacks to the bus as events. loadHomePage and
 * clearCacheAndReload read Data._APP_MODE at call time, so a mode change takes effect on the next
 * load. initWebView must run before the other methods are useful.
 */
package me.nortato.venue.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.nortato.venue.VenueApplication;
import me.nortato.venue.common.Data;
import me.nortato.venue.events.PageFinishedEvent;
import me.nortato.venue.events.PageStartedEvent;

/**
 * Holds the one WebView of the dashboard. Page loads are posted on the bus.
 */
public class WebViewHelper {

    /**
     * Shared by all callers; each initWebView call replaces it with a new WebView.
     */
    private static WebView webView;

    public static void initWebView(Activity activity) {
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // MainActivityTest shows this event showing the loading dialog when the app is in
                // front.
                VenueApplication.getBus().post(new PageStartedEvent());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                VenueApplication.getBus().post(new PageFinishedEvent());
            }
        });
    }

    public static WebView getWebView() {
        return webView;
    }

    /**
     * Loads the dashboard of the current mode.
     */
    public static void loadHomePage() {
        webView.loadUrl(Data._APP_MODE.address);
    }

    /**
     * Returns false when there is no WebView to clear.
     */
    public static boolean clearCacheAndReload(Context context) {
        if (webView == null) {
            return false;
        }
        // Passing true also drops disk-cached files, not only memory.
        webView.clearCache(true);
        // The reload goes to the current mode's home page, not to whatever page was showing.
        loadHomePage();
        return true;
    }
}
