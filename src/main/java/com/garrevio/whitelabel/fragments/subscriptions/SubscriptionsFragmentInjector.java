package com.garrevio.whitelabel.fragments.subscriptions;

import com.garrevio.whitelabel.BaseComponent;
import com.garrevio.whitelabel.Navigator;
import com.garrevio.whitelabel.logic.usecases.UCGetSubscriptions;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.store.StoreCache;
import com.garrevio.whitelabel.progress.ProgressStack;
import dagger.MembersInjector;

/**
 * Dagger members injector for SubscriptionsFragment; each static method writes one dependency
 * straight into a non-private field, so renaming or making a field private breaks these
 * assignments.
 */
public final class SubscriptionsFragmentInjector implements MembersInjector<SubscriptionsFragment> {
    public static void injectGetSubscriptions(SubscriptionsFragment subscriptionsFragment, UCGetSubscriptions uCGetSubscriptions) {
        subscriptionsFragment.getSubscriptions = uCGetSubscriptions;
    }

    public static void injectBusinessModel(SubscriptionsFragment subscriptionsFragment, BusinessProfile businessProfile) {
        subscriptionsFragment.businessModel = businessProfile;
    }

    /**
     * The ProgressStack lands in a field named subscriptionHelper; the field name and the injected
     * type differ, so match by type when tracing it.
     */
    public static void injectSubscriptionHelper(SubscriptionsFragment subscriptionsFragment, ProgressStack progressStack) {
        subscriptionsFragment.subscriptionHelper = progressStack;
    }

    public static void injectNavigator(SubscriptionsFragment subscriptionsFragment, Navigator navigator) {
        subscriptionsFragment.navigator = navigator;
    }

    public static void injectStoreCache(SubscriptionsFragment subscriptionsFragment, StoreCache storeCache) {
        subscriptionsFragment.storeCache = storeCache;
    }

    /**
     * Fields are plain assignments with no null check; a null argument is stored as is.
     */
    public static void injectBaseComponent(SubscriptionsFragment subscriptionsFragment, BaseComponent baseComponent) {
        subscriptionsFragment.baseComponent = baseComponent;
    }
}
