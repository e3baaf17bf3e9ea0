package me.nortato.venue;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

import me.nortato.venue.notifications.RegistrationIntentService;
import me.nortato.venue.webview.WebViewHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric, doing the host's part: `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Creates, starts and resumes MainActivity, with the app's task running in front as on a
     * device.
     */
    static ActivityController<MainActivity> startMainActivity() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        return Robolectric.buildActivity(MainActivity.class).create().start().resume();
    }

    /**
     * Runs the services that the app started, as the system would.
     */
    static void runRegistration() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().handleIntent();
    }

    @Test
    public void start() {
        startMainActivity();
        runRegistration();
        System.out.println("WebView loaded " + shadowOf(WebViewHelper.getWebView()).getLastLoadedUrl());
    }
}
