/*
 * Holds an alert's title and body either as text or as string resource ids, and turns them into
 * strings against a context when the alert is shown.
 */
package com.garrevio.whitelabel.alerts;

import android.content.Context;

import androidx.annotation.StringRes;

/**
 * The title and body of an alert, as text or as string resources.
 */
public final class AlertMessage {

    private final String title;
    private final String body;
    private final int titleRes;
    private final int bodyRes;

    private AlertMessage(String title, String body, int titleRes, int bodyRes) {
        this.title = title;
        this.body = body;
        this.titleRes = titleRes;
        this.bodyRes = bodyRes;
    }

    public static AlertMessage fromText(String header, String body) {
        return new AlertMessage(header, body, 0, 0);
    }

    public static AlertMessage fromResources(@StringRes int title, @StringRes int body) {
        return new AlertMessage(null, null, title, body);
    }

    public String getTitle(Context context) {
        // A resource id of 0 means none, so a fromText message returns its text and a
        // fromResources message loads its string.
        return titleRes != 0 ? context.getString(titleRes) : title;
    }

    public String getBody(Context context) {
        return bodyRes != 0 ? context.getString(bodyRes) : body;
    }
}
