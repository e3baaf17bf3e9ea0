/*
 * Runs once per start intent on the IntentService worker thread, so the blocking token fetch and
 * the synchronous HTTP call are allowed here. The token goes as a JSON object with one "token"
 * field, POSTed to api/devices under the current mode's address, and any failure along the way is
 * only logged.
 */
package me.nortato.venue.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import me.nortato.venue.R;
import me.nortato.venue.VenueApplication;
import me.nortato.venue.common.Data;

import org.json.JSONObject;

/**
 * Gets this install's push token and registers it with the venue server of the current mode.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "Registration";

    public RegistrationIntentService() {
        // The name given to IntentService is used for its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // getToken blocks and may throw IOException, which the catch below logs.
            String token = InstanceID.getInstance(this)
                    .getToken(getString(R.string.gcm_sender_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            JSONObject body = new JSONObject().put("token", token);
            Request request = new Request.Builder()
                    .url(Data._APP_MODE.address + "api/devices")
                    .post(RequestBody.create(MediaType.parse("application/json"), body.toString()))
                    .build();
            // execute runs synchronously; an HTTP error status still returns a response rather
            // than throwing.
            Response response = VenueApplication.getOkHttp().newCall(request).execute();
            // Closing the body before the status check releases the connection on success and
            // failure alike.
            response.body().close();
            // A non-2xx status is logged with the response line and no retry happens.
            if (!response.isSuccessful()) {
                Log.e(TAG, response.toString());
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to register the device", e);
        }
    }
}
