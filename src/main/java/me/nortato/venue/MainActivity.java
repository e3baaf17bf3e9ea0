/*
 * Uses the app's web view as the whole screen, keeps the device awake and reacts to events posted
 * on the application bus. Bus subscription spans onStart to onStop, so events posted while the
 * activity is stopped are not delivered here. A print event fetches an order, adds printer
 * settings from preferences and queues the JSON on a print thread that lives from onResume to
 * onPause. Page load events show and hide one shared progress dialog, and the back key opens
 * settings instead of leaving.
 */
package me.nortato.venue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;

import java.io.IOException;

import me.nortato.venue.api.Order;
import me.nortato.venue.common.Data;
import me.nortato.venue.common.SoundsHelper;
import me.nortato.venue.common.Utils;
import me.nortato.venue.events.ClearCacheEvent;
import me.nortato.venue.events.NotificationEvent;
import me.nortato.venue.events.PageFinishedEvent;
import me.nortato.venue.events.PageStartedEvent;
import me.nortato.venue.events.PrintEvent;
import me.nortato.venue.notifications.RegistrationIntentService;
import me.nortato.venue.printers.PrintHandlerThread;
import me.nortato.venue.webview.WebViewHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private PowerManager.WakeLock wakeLock;

    private PrintHandlerThread mPrintHandlerThread;

    private CustomProcessDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The web view must be initialised before getWebView can hand it to setContentView.
        WebViewHelper.initWebView(this);

        setContentView(WebViewHelper.getWebView());

        WebViewHelper.loadHomePage();

        registerForGCM();

        getWakeLock();
    }

    /**
     * Registration runs in RegistrationIntentService as a started service, not in the activity
     * itself.
     */
    private void registerForGCM() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }

    private void getWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on at full brightness while held.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Bopple:Notifier");
        // This acquire is balanced by the release in onDestroy, while onResume and onPause add
        // their own acquire and release pair.
        wakeLock.acquire();
    }

    @Override
    protected void onStart() {
        super.onStart();
        VenueApplication.getBus().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        VenueApplication.getBus().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        wakeLock.release();
        // The thread is only created in onResume, so the check covers any path that reaches here
        // without it.
        if (mPrintHandlerThread != null) {
            mPrintHandlerThread.quit();
            mPrintHandlerThread.interrupt();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
        // A new thread is created on every resume, and onPrintEvent queues onto whichever thread
        // the field holds at that moment.
        mPrintHandlerThread = new PrintHandlerThread("PrintHandlerThread");
        mPrintHandlerThread.start();

        // Read on each resume so a change to dev_mode made while paused takes effect now.
        boolean devMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dev_mode", false);

        Data.AppMode prevAppMode = Data._APP_MODE;
        Data._APP_MODE = devMode ? Data.AppMode.DEV : Data.AppMode.PRODUCTION;

        // Switching dev_mode from false to true turns PRODUCTION into DEV and reloads the home
        // page, while an unchanged mode keeps the current page.
        if (prevAppMode != Data._APP_MODE) {
            WebViewHelper.loadHomePage();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Requiring repeat count 0 opens settings once per press even if back is held, and
        // returning true stops the default back handling from finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            startActivityForResult(new Intent(this, SettingsActivity.class), 0);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        wakeLock.release();
        super.onDestroy();
    }

    @Subscribe
    public void onNotificationEvent(NotificationEvent notificationEvent) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored option index defaults to 0 and SoundsHelper maps it to a sound resource.
        int soundOption = sharedPref.getInt("pref_sound", 0);
        int soundResourceId = SoundsHelper.getSoundResource(soundOption);
        Utils.playSound(soundResourceId);
    }

    @Subscribe
    public void onPrintEvent(PrintEvent printEvent) {
        Order.getOrder(printEvent.orderId, printEvent.collectionCode, new Callback() {

            @Override
            public void onResponse(Response response) throws IOException {
                // Only status 200 is parsed, and every other code is logged and dropped.
                if (response.code() == 200) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        // Both printer settings default to 0 when unset and travel inside the
                        // order JSON to the print thread.
                        json.put("printer_format", PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getInt("printer_format", 0));
                        json.put("printer_copies", PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getInt("printer_copies", 0));
                        Message msg = new Message();
                        msg.obj = json;
                        // The JSON is carried as the message object and the print thread handles
                        // it from its own queue.
                        mPrintHandlerThread.addMessage(msg);
                    } catch (JSONException e) {
                        Log.e("Invalid Order Json", response.toString());
                    }
                } else {
                    Log.e("Order Request Error", response.toString());
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("Order Request Error", e.getMessage());
            }
        });
    }

    @Subscribe
    public void onClearCacheEvent(ClearCacheEvent event) {
        // The toast appears only when clearCacheAndReload returns true.
        if (WebViewHelper.clearCacheAndReload(this)) {
            Toast.makeText(this, R.string.cache_cleared, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onPageLoadStarted(PageStartedEvent pageLoadStartedEvent) {
        // Created on first use and reused for every later page load.
        if (progressDialog == null) {
            progressDialog = new CustomProcessDialog(this);
        }
        progressDialog.show();
    }

    @Subscribe
    public void onPageLoadFinished(PageFinishedEvent pageLoadFinishedEvent) {
        // Guards against a finish event arriving before any start event created the dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
