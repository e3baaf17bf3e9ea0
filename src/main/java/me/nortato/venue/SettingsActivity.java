package me.nortato.venue;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows SettingsFragment. Its dialog theme leaves MainActivity started underneath, so MainActivity
 * still receives the bus events posted from here.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
