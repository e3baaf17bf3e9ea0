/*
 * Starts Epson discovery on create with a default filter and appends each found device's target
 * string to a list adapter as reports arrive. A tap returns that target as RESULT_OK and finishes,
 * and onDestroy stops discovery whether or not it started.
 */
package me.nortato.venue.printers.epson;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.DiscoveryListener;
import com.epson.epos2.discovery.FilterOption;

import me.nortato.venue.R;

/**
 * Lists the printers that discovery finds. Choosing one finishes with its target in the extra
 * named getString(R.string.title_target).
 */
public class SelectPrinterActivity extends ListActivity {

    /**
     * Backs the list; row positions match targets in the order discovery reported them.
     */
    private ArrayAdapter<String> targets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targets = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        setListAdapter(targets);
        try {
            // If start throws, the list stays empty and only a toast explains why.
            Discovery.start(this, new FilterOption(), discoveryListener);
        } catch (Exception e) {
            // For an Epos2Exception the text reads like "Failed to start Discovery: ERR_PARAM".
            Toast.makeText(this, PrinterError.getExceptionMsg(e, "Failed to start Discovery"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent data = new Intent();
        // The extra's key is a string resource, so the caller must read it with the same resource.
        data.putExtra(getString(R.string.title_target), targets.getItem(position));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Runs on every destroy, including after a failed start, which is why the catch is
            // empty.
            Discovery.stop();
        } catch (Exception e) {
            // Discovery was not running.
        }
    }

    /**
     * Discovery reports on its own thread.
     */
    private final DiscoveryListener discoveryListener = new DiscoveryListener() {
        @Override
        public void onDiscovery(final DeviceInfo deviceInfo) {
            // Adapter changes must happen on the UI thread, so each target is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A device reported twice is added twice; nothing filters repeats.
                    targets.add(deviceInfo.getTarget());
                }
            });
        }
    };
}
