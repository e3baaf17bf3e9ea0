/*
 * Shows an indeterminate progress dialog whose content is a custom layout with an animated image.
 * Showing is skipped whenever VenueApplication reports the app is not in the foreground. The
 * image's frame animation is started by a Runnable posted to the image view rather than called
 * directly in onCreate.
 */
package me.nortato.venue;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

public class CustomProcessDialog extends ProgressDialog {

    private Context context;

    public CustomProcessDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CustomProcessDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    public void show() {
        // In the background the call does nothing, so a later dismiss acts on a dialog that was
        // never shown.
        if (VenueApplication.isAppForeground()) {
            super.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setIndeterminate(true);
        setContentView(R.layout.progress_dialog_layout);

        ImageView imageProgress = findViewById(R.id.imageProgress);

        // The image size comes from integer resources and is set on the layout params before the
        // first layout pass.
        imageProgress.getLayoutParams().height = context.getResources().getInteger(R.integer.progress_w);
        imageProgress.getLayoutParams().width = context.getResources().getInteger(R.integer.progress_h);

        // Posting defers start until the view's queue runs it, after the dialog window is set up.
        imageProgress.post(startAnimation((AnimationDrawable) imageProgress.getBackground()));
    }

    public AnimStarter startAnimation(AnimationDrawable animationDrawable) {
        return new AnimStarter(animationDrawable);
    }

    private class AnimStarter implements Runnable {

        public AnimStarter(AnimationDrawable anim) {
            this.mAnim = anim;
        }
        final AnimationDrawable mAnim;
        @Override
        public void run() {
            mAnim.start();
        }
    }
}
