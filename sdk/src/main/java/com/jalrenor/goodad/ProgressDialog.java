/*
 * Shows a spinner-only dialog over an activity while work is pending, and locks the screen
 * orientation through Interstitial until the dialog is hidden. The dialog is kept in one static
 * field that show, hide and the timeout all use. Each show posts a delayed task using
 * MetadataDto.timeoutInterval, so the spinner closes by itself if hide is not called first.
 */
package com.jalrenor.goodad;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

class ProgressDialog {
    private static Dialog dialog = null;

    static void show(final Activity activity) {
        Util.log("プログレスバー表示をします。", LogType.INFO);
        dialog = new Dialog(activity);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Clearing FLAG_DIM_BEHIND keeps the activity behind the transparent dialog from being
        // darkened.
        dialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ProgressBar progressBar = new ProgressBar(activity);
        dialog.setContentView(progressBar);
        dialog.show();
        // The delay comes from the last applied metadata, which is 5000 ms unless setMetadata
        // stored another positive value.
        setTimeout(MetadataDto.timeoutInterval);
        if (activity != null) {
            Interstitial.controlOrientationFix(activity, true);
        }
    }

    /**
     * Dismisses the tracked dialog, if any, and releases the orientation lock.
     */
    static void hide(final Activity activity) {
        Util.log("プログレスバーを非表示にします。", LogType.INFO);
        if (dialog != null) {
            // The listener is attached just before dismiss, so it runs for this dismissal.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clears the static field once this dialog is gone, unless a newer one took
                    // its place, so a dismissed dialog and its activity are not kept.
                    if (ProgressDialog.dialog == dialog) {
                        ProgressDialog.dialog = null;
                    }
                }
            });
            dialog.dismiss();
        }
        if (activity != null) {
            Interstitial.controlOrientationFix(activity, false);
        }
    }

    private static void setTimeout(long timeout) {
        // new Handler() binds to the calling thread's Looper, so show must be called on a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The field is read when the delay ends, not when the task was posted. If another
                // show ran meanwhile, this task closes the newer dialog.
                if (dialog != null && dialog.isShowing()) {
                    // The activity is taken back from the dialog's context so hide can release the
                    // orientation lock.
                    Activity activity = Util.castActivity(dialog.getContext());
                    dialog.setCancelable(true);
                    hide(activity);
                }
            }
        }, timeout);
    }
}
