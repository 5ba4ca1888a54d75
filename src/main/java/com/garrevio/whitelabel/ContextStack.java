package com.garrevio.whitelabel;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.garrevio.whitelabel.alerts.AlertMessage;

import javax.inject.Inject;
import javax.inject.Singleton;

import uk.co.hungrrr.redcloakfishbar.R;

/**
 * Knows the activity in front, so code without a screen of its own can show alerts and progress.
 */
@Singleton
public class ContextStack {

    private Activity current;

    @Inject
    public ContextStack() {
    }

    public void onResume(Activity activity) {
        current = activity;
    }

    public void onPause(Activity activity) {
        // This clears only when the pausing activity is still the one recorded, so a late pause
        // from an older activity cannot wipe out a newer one.
        if (current == activity) {
            current = null;
        }
    }

    public Activity current() {
        return current;
    }

    /** Shows the alert on the activity in front; callable from any thread. */
    public void showAlert(AlertMessage message) {
        // Dialogs must be built on the main thread. The activity is read when the post runs, not
        // when showAlert is called.
        new Handler(Looper.getMainLooper()).post(() -> {
            // With no activity in front, or one that is finishing, the alert is dropped, not
            // queued.
            if (current == null || current.isFinishing()) {
                return;
            }
            new AlertDialog.Builder(current)
                    .setTitle(message.getTitle(current))
                    .setMessage(message.getBody(current))
                    .setPositiveButton(R.string.ok, null)
                    .show();
        });
    }
}
