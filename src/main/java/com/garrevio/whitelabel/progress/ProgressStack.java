/*
 * Keeps tagged messages in insertion order and mirrors the newest onto one non-cancellable
 * ProgressDialog in the current activity. Each show or hide edits the map and then calls update.
 */
package com.garrevio.whitelabel.progress;

import android.app.Activity;
import android.app.ProgressDialog;

import androidx.annotation.StringRes;

import com.garrevio.whitelabel.ContextStack;

import java.util.LinkedHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Progress messages stacked by tag; the newest one still shown is on screen, and the dialog goes
 * away once every tag is hidden.
 */
@Singleton
public class ProgressStack {

    private final ContextStack contextStack;
    private final LinkedHashMap<String, String> entries = new LinkedHashMap<>();
    private ProgressDialog dialog;

    @Inject
    public ProgressStack(ContextStack contextStack) {
        this.contextStack = contextStack;
    }

    public void show(String text, String tag) {
        // Removing first moves a re-shown tag to the end, because put on an existing key keeps its
        // old place. Show A, show B, then show A again puts A on screen.
        entries.remove(tag);
        entries.put(tag, text);
        update();
    }

    public void show(@StringRes int text, String tag) {
        Activity activity = contextStack.current();
        // With no current activity, the resource can't be read, so the message is empty.
        show(activity != null ? activity.getString(text) : "", tag);
    }

    public void hide(String tag) {
        entries.remove(tag);
        update();
    }

    private void update() {
        if (entries.isEmpty()) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            return;
        }
        Activity activity = contextStack.current();
        // A dialog still owned by another activity is dismissed and rebuilt on the current one.
        if (dialog != null && dialog.getOwnerActivity() != activity) {
            dialog.dismiss();
            dialog = null;
        }
        // The tags stay stored, so the next show or hide in an activity brings the dialog back.
        if (activity == null) {
            return;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setOwnerActivity(activity);
            dialog.setCancelable(false);
        }
        String text = null;
        for (String value : entries.values()) {
            text = value;
        }
        dialog.setMessage(text);
        dialog.show();
    }
}
