/*
 * Plays short sounds, each through its own MediaPlayer that lives only until playback ends.
 */
package me.nortato.venue.common;

import android.media.MediaPlayer;

import me.nortato.venue.VenueApplication;

public class Utils {

    /**
     * Plays a raw resource once and releases the player when it completes.
     */
    public static void playSound(int resourceId) {
        MediaPlayer player = MediaPlayer.create(VenueApplication.getContext(), resourceId);
        // MediaPlayer.create returns null when the player can't be created or prepared, so the
        // call then does nothing.
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Releasing here frees each player once its sound has finished.
                mp.release();
            }
        });
        player.start();
    }
}
