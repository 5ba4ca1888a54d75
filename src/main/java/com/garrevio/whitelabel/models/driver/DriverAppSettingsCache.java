package com.garrevio.whitelabel.models.driver;

import com.garrevio.whitelabel.logic.usecases.JDriverAppSettings;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The driver-app settings the server sends with a login.
 */
@Singleton
public class DriverAppSettingsCache {

    /**
     * Null until setSettings is called. The array is kept as given, not copied.
     */
    public JDriverAppSettings[] settings;

    @Inject
    public DriverAppSettingsCache() {
    }

    public void setSettings(JDriverAppSettings[] settings) {
        this.settings = settings;
    }
}
