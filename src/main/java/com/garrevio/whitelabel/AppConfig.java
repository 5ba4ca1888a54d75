package com.garrevio.whitelabel;

import android.content.Context;
import android.provider.Settings;

import javax.inject.Inject;
import javax.inject.Singleton;

import uk.co.hungrrr.redcloakfishbar.R;

/**
 * Build settings of this app: the business it serves, the server it talks to and how it starts.
 */
@Singleton
public class AppConfig {

    /** This app's version; a server minimum above it asks for an update. */
    public static final int APP_VERSION = 2050300;

    public int startMode;
    public int businessId;
    public String baseUrl;
    public String deviceIdentifier;
    private final boolean segmentationEnabled;

    @Inject
    public AppConfig(Context context) {
        // All of these values come from resources, so each build can set its business, server and
        // start mode without code changes.
        startMode = context.getResources().getInteger(R.integer.start_mode);
        businessId = context.getResources().getInteger(R.integer.business_id);
        baseUrl = context.getString(R.string.api_base_url);
        segmentationEnabled = context.getResources().getBoolean(R.bool.segmentation_enabled);
        // This is read once, at construction. Settings.Secure.getString returns null when the
        // setting is absent, so deviceIdentifier may be null.
        deviceIdentifier = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean isSegmentationEnabled() {
        return segmentationEnabled;
    }
}
