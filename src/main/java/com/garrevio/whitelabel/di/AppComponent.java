package com.garrevio.whitelabel.di;

import com.garrevio.whitelabel.AppConfig;
import com.garrevio.whitelabel.ContextStack;
import com.garrevio.whitelabel.WhitelabelApp;
import com.garrevio.whitelabel.activities.startactivity.StartActivity;
import com.garrevio.whitelabel.activities.startactivity.order.OrderMethodFragment;
import com.garrevio.whitelabel.activities.startactivity.storelist.StoreListFragment;
import com.garrevio.whitelabel.fragments.checkout.address.CountryProvider;
import com.garrevio.whitelabel.fragments.checkout.address.RVCountriesAdapter;
import com.garrevio.whitelabel.logic.usecases.user.UCUpdateProfile;
import com.garrevio.whitelabel.logic.usecases.user.UCUpdateSubscriptionPaymentCard;
import com.garrevio.whitelabel.logic.usecases.user.UCUserChangeSelectedStore;
import com.garrevio.whitelabel.logic.usecases.user.UCUserLogin;
import com.garrevio.whitelabel.logic.usecases.user.UCUserPasswordReset;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The app's object graph; WhitelabelApp builds it once and every injected class asks it here.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    static AppComponent get() {
        return WhitelabelApp.component;
    }

    ContextStack contextStack();

    AppConfig appConfig();

    UCUserLogin ucUserLogin();
    UCUserPasswordReset ucUserPasswordReset();
    UCUpdateProfile ucUpdateProfile();
    UCUserChangeSelectedStore ucUserChangeSelectedStore();
    UCUpdateSubscriptionPaymentCard ucUpdateSubscriptionPaymentCard();
    com.garrevio.whitelabel.logic.usecases.UCGetSubscriptions ucGetSubscriptions();
    com.garrevio.whitelabel.logic.usecases.get_custom_places.UCGetCustomPlaces ucGetCustomPlaces();
    com.garrevio.whitelabel.models.cache.UserDetailsCache userDetailsCache();
    com.garrevio.whitelabel.models.basket.BasketUserDetailsCache basketUserDetailsCache();
    com.garrevio.whitelabel.models.orders.OrdersCache ordersCache();
    com.garrevio.whitelabel.models.cache.StoreCache storeCache();
    com.garrevio.whitelabel.models.basket.Basket basket();
    com.garrevio.whitelabel.models.business.BusinessProfile businessProfile();

    void inject(StartActivity activity);
    void inject(OrderMethodFragment fragment);
    void inject(StoreListFragment fragment);
    void inject(CountryProvider provider);
    void inject(RVCountriesAdapter adapter);
    void inject(UCUpdateProfile useCase);
    void inject(UCUpdateSubscriptionPaymentCard useCase);
    void inject(UCUserChangeSelectedStore useCase);
    void inject(UCUserLogin useCase);
    void inject(UCUserPasswordReset useCase);
    // --- start ---
    void inject(com.garrevio.whitelabel.activities.startactivity.StartupPresenter presenter);
    void inject(com.garrevio.whitelabel.activities.startactivity.UserActionPresenter presenter);
    void inject(com.garrevio.whitelabel.activities.startactivity.LocationFinderPresenter presenter);
    void inject(com.garrevio.whitelabel.activities.startactivity.StoresResultsPresenter presenter);
    void inject(com.garrevio.whitelabel.fragments.storepicker.StorePickerFragment fragment);
    // --- basket ---
    void inject(com.garrevio.whitelabel.fragments.basket.BasketFragment fragment);
    void inject(com.garrevio.whitelabel.fragments.basket.SurchargesAdapter adapter);
    void inject(com.garrevio.whitelabel.fragments.basket.DiscountsAdapter adapter);
    void inject(com.garrevio.whitelabel.fragments.MapFragment fragment);
    void inject(com.garrevio.whitelabel.activities.MainActivity activity);
    // --- checkout ---
    void inject(com.garrevio.whitelabel.fragments.checkout.LoginForCheckoutFragment fragment);
    void inject(com.garrevio.whitelabel.fragments.checkout.UserDetailsFragment fragment);
    void inject(com.garrevio.whitelabel.fragments.checkout.ordertime.OrderTimeFragment fragment);
    com.garrevio.whitelabel.fragments.subscriptions.SubscriptionsFragmentInjector subscriptionsFragmentInjector();
}
