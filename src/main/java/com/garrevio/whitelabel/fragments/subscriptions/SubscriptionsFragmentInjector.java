/*
 * Fills the six dependency fields of a SubscriptionsFragment from Providers stored at
 * construction. injectMembers calls get() on each provider once and passes the value to a matching
 * static setter, which assigns the fragment field directly, so those fields must be visible from
 * this package. The static setters can also be called on their own to set a single field.
 */
package com.garrevio.whitelabel.fragments.subscriptions;

import com.garrevio.whitelabel.BaseComponent;
import com.garrevio.whitelabel.Navigator;
import com.garrevio.whitelabel.logic.usecases.UCGetSubscriptions;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.cache.StoreCache;
import com.garrevio.whitelabel.progress.ProgressStack;
import dagger.MembersInjector;

import javax.inject.Inject;
import javax.inject.Provider;

public final class SubscriptionsFragmentInjector implements MembersInjector<SubscriptionsFragment> {
    /**
     * Assigns the field with no null check, so passing null leaves the use case unset; the other
     * setters below behave the same way.
     */
    public static void injectGetSubscriptions(SubscriptionsFragment subscriptionsFragment, UCGetSubscriptions uCGetSubscriptions) {
        subscriptionsFragment.getSubscriptions = uCGetSubscriptions;
    }

    public static void injectBusinessModel(SubscriptionsFragment subscriptionsFragment, BusinessProfile businessProfile) {
        subscriptionsFragment.businessModel = businessProfile;
    }

    public static void injectProgressStack(SubscriptionsFragment subscriptionsFragment, ProgressStack progressStack) {
        subscriptionsFragment.progressStack = progressStack;
    }

    public static void injectNavigator(SubscriptionsFragment subscriptionsFragment, Navigator navigator) {
        subscriptionsFragment.navigator = navigator;
    }

    public static void injectStoreCache(SubscriptionsFragment subscriptionsFragment, StoreCache storeCache) {
        subscriptionsFragment.storeCache = storeCache;
    }

    public static void injectBaseComponent(SubscriptionsFragment subscriptionsFragment, BaseComponent baseComponent) {
        subscriptionsFragment.baseComponent = baseComponent;
    }

    /**
     * Each provider is read again on every injectMembers call, so whether two fragments share an
     * instance depends on how that provider is bound.
     */
    private final Provider<UCGetSubscriptions> getSubscriptionsProvider;
    private final Provider<BusinessProfile> businessModelProvider;
    private final Provider<ProgressStack> progressStackProvider;
    private final Provider<Navigator> navigatorProvider;
    private final Provider<StoreCache> storeCacheProvider;
    private final Provider<BaseComponent> baseComponentProvider;

    @Inject
    public SubscriptionsFragmentInjector(Provider<UCGetSubscriptions> getSubscriptionsProvider, Provider<BusinessProfile> businessModelProvider,
            Provider<ProgressStack> progressStackProvider, Provider<Navigator> navigatorProvider,
            Provider<StoreCache> storeCacheProvider, Provider<BaseComponent> baseComponentProvider) {
        this.getSubscriptionsProvider = getSubscriptionsProvider;
        this.businessModelProvider = businessModelProvider;
        this.progressStackProvider = progressStackProvider;
        this.navigatorProvider = navigatorProvider;
        this.storeCacheProvider = storeCacheProvider;
        this.baseComponentProvider = baseComponentProvider;
    }

    /**
     * Sets fields in a fixed order, from getSubscriptions through baseComponent. If one get()
     * throws, the fields before it are already set and the ones after it stay untouched.
     */
    @Override
    public void injectMembers(SubscriptionsFragment instance) {
        injectGetSubscriptions(instance, getSubscriptionsProvider.get());
        injectBusinessModel(instance, businessModelProvider.get());
        injectProgressStack(instance, progressStackProvider.get());
        injectNavigator(instance, navigatorProvider.get());
        injectStoreCache(instance, storeCacheProvider.get());
        injectBaseComponent(instance, baseComponentProvider.get());
    }
}
