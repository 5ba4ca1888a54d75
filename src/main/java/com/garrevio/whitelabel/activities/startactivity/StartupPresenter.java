/*
 * Runs the startup use case once, from init, and shows a progress view while it runs. start must
 * be called before init, because the callbacks it stores are read when the result arrives. A
 * failed or unloaded result reports false to onResult. An outdated app gets onUpdateNeeded.
 * Otherwise onReady runs and then onResult(true). After that, a store id in the launch intent is
 * looked up in the store cache and opened through the activity's deep-link handler.
 */
package com.garrevio.whitelabel.activities.startactivity;

import android.content.Intent;
import android.view.View;

import com.garrevio.whitelabel.AppConfig;
import com.garrevio.whitelabel.di.AppComponent;
import com.garrevio.whitelabel.fragments.deeplink.DeepLinkAction;
import com.garrevio.whitelabel.logic.usecases.startup.UCStartup;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.business.Store;
import com.garrevio.whitelabel.models.cache.StoreCache;

import javax.inject.Inject;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Loads the business and its stores when the start screen opens, then hands over to the flow, the
 * update screen or a restart; a launch intent with a store id then opens that store.
 */
public final class StartupPresenter {

    public static final String EXTRA_STORE_ID = "storeId";

    @Inject
    UCStartup ucStartup;

    @Inject
    BusinessProfile businessProfile;

    @Inject
    StoreCache storeCache;

    private final StartActivity activity;
    private Action0 onReady;
    private Action1<Boolean> onResult;
    private Action0 onUpdateNeeded;
    private View background;
    private View progress;

    public StartupPresenter(StartActivity activity) {
        this.activity = activity;
        AppComponent.get().inject(this);
    }

    public void start(Action0 onReady, Action1<Boolean> onResult, Action0 onUpdateNeeded) {
        this.onReady = onReady;
        this.onResult = onResult;
        this.onUpdateNeeded = onUpdateNeeded;
    }

    public void init(Intent intent, View root, int backgroundId, int progressId) {
        background = root.findViewById(backgroundId);
        progress = root.findViewById(progressId);
        progress.setVisibility(View.VISIBLE);
        // The loaded flag goes to onLoaded with the launch intent; the last callback given to
        // subscribe reports false to onResult, just as a not-loaded result does.
        ucStartup.requestAsync(null).subscribe(loaded -> onLoaded(loaded, intent), true, () -> onResult.call(false));
    }

    /** The startup call runs once, from init, so nothing restarts on resume. */
    public void onResume(CompositeSubscription scope) {
    }

    public void setSplashVisible(boolean visible) {
        background.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showContent() {
        progress.setVisibility(View.GONE);
    }

    private void onLoaded(boolean loaded, Intent intent) {
        if (!loaded) {
            onResult.call(false);
            return;
        }
        // The update check comes before onReady, so an app below the server minimum never starts
        // the flow; the progress view is hidden here because no ready step follows.
        if (needsUpdate()) {
            showContent();
            onUpdateNeeded.call();
            return;
        }
        onReady.call();
        onResult.call(true);
        // With no store id extra the lookup gets -1; a deep link opens only if the cache returns a
        // store, and only after onReady and onResult(true) have run.
        Store store = storeCache.getStore(intent.getIntExtra(EXTRA_STORE_ID, -1));
        if (store != null) {
            activity.onDeepLinkAction(new DeepLinkAction(store));
        }
    }

    private boolean needsUpdate() {
        try {
            // Example: a minimum of "2050400" is above 2050300 and asks for an update, while
            // "2050300" does not; text that is not a whole number, null included, counts as no
            // update.
            return Integer.parseInt(businessProfile.minAppVersion) > AppConfig.APP_VERSION;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
