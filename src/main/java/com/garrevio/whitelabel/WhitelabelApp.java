/*
 * Builds the Dagger graph once when the process starts and keeps it in a static field that
 * AppComponent.get() reads.
 */
package com.garrevio.whitelabel;

import android.app.Application;

import com.garrevio.whitelabel.di.AppComponent;
import com.garrevio.whitelabel.di.AppModule;
import com.garrevio.whitelabel.di.DaggerAppComponent;

/**
 * The application; builds the object graph that AppComponent.get() hands out.
 */
public class WhitelabelApp extends Application {

    public static AppComponent component;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this line runs, component is null.
        component = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
    }
}
