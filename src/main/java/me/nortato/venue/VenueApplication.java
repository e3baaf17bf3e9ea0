/*
 * Keeps process-wide objects in static fields: onCreate stores the Application, its context and
 * one OkHttp client, and a single Otto bus serves the whole app, as SettingsFragment uses for
 * cache clearing.
 */
package me.nortato.venue;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.otto.Bus;

import java.util.List;

public class VenueApplication extends Application {

    private static VenueApplication application;
    private static Context staticContext;
    private static OkHttpClient client;
    /**
     * Created at class load, so getBus works before onCreate, while getInstance, getOkHttp and
     * getContext return null until it runs.
     */
    private static Bus bus = new Bus();

    public static VenueApplication getInstance() {
        return application;
    }

    public static OkHttpClient getOkHttp() {
        return client;
    }

    public static Bus getBus() {
        return bus;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        staticContext = getApplicationContext();
        client = new OkHttpClient();
        application = this;
    }


    public static boolean isAppForeground() {
        // True when the top activity of the most recent task, the only one requested below,
        // belongs to this app's package, compared case-insensitively.
        return getTopActivity().getPackageName().equalsIgnoreCase(getContext().getPackageName());
    }

    /**
     * Returns the name of the top most activity
     */
    public static ComponentName getTopActivity() {
        ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> task = manager.getRunningTasks(1);
        return task.get(0).topActivity;
    }

    public static Context getContext() {
        return staticContext;
    }
}
