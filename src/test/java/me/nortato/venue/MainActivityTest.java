/*
 * Robolectric tests of MainActivity as a whole, each starting it through
 * StartApp.startMainActivity and ending it with pause, stop and destroy. They check that the home
 * page follows the dev_mode setting on resume, that the loading dialog tracks page events only
 * while the app's task is on top, that clearing the cache from settings reloads and toasts, and
 * that back opens settings.
 */
package me.nortato.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;

import me.nortato.venue.webview.WebViewHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;

    @Before
    public void start() {
        controller = StartApp.startMainActivity();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    /**
     * Reads the last URL given to the shared WebView, so each test relies on MainActivity having
     * initialized WebViewHelper.
     */
    private String loadedUrl() {
        return shadowOf(WebViewHelper.getWebView()).getLastLoadedUrl();
    }

    @Test
    public void loadsTheHomePageOfTheModeAndReloadsWhenDevModeChanges() {
        assertEquals("http://localhost:8080/", loadedUrl());
        // A wake lock must be held once the activity is running.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Pausing first lets the resume below rerun the mode check, as a return to the app would.
        controller.pause();
        // commit writes synchronously, so onResume already sees dev_mode true.
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit().putBoolean("dev_mode", true).commit();
        controller.resume();

        assertEquals("http://localhost:8081/", loadedUrl());
    }

    @Test
    public void pageLoadShowsTheDialogOnlyWhileTheAppIsInFront() {
        WebView webView = WebViewHelper.getWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // Calling the client directly fires the same bus events a real load would.
        client.onPageStarted(webView, loadedUrl(), null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomProcessDialog);
        assertTrue(dialog.isShowing());
        client.onPageFinished(webView, loadedUrl());
        assertFalse(dialog.isShowing());

        // Making another package's activity the top task stands in for the app being in the
        // background.
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf((ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));
        client.onPageStarted(webView, loadedUrl(), null);
        // The dialog stays hidden because the app is no longer in front.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void clearCacheInSettingsClearsReloadsAndToasts() {
        // Loading a blank page first means a later home-page URL can only come from the reload.
        WebViewHelper.getWebView().loadUrl("about:blank");
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();

        SettingsTest.click(SettingsTest.fragmentOf(settings), "clear_cache");
        // Settings is closed before the checks, which read state left on the shared WebView and
        // toasts.
        settings.pause().stop().destroy();

        assertTrue(shadowOf(WebViewHelper.getWebView()).wasClearCacheCalled());
        // The mode is PRODUCTION here, so the reload targets port 8080.
        assertEquals("http://localhost:8080/", loadedUrl());
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOpensSettings() {
        // A single ACTION_DOWN back press is enough to start settings.
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals(SettingsActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
