/*
 * Declares the Dagger graph for the whole app. Provision methods hand out shared caches, the
 * config and use cases to code that is not itself injected. Inject methods fill the @Inject fields
 * of activities, fragments, adapters, presenters and use cases that are created with new. get
 * returns the instance that WhitelabelApp stores in onCreate. Types marked @Singleton, such as
 * ContextStack and AppConfig, come out as one instance per graph, while the use cases come from
 * unscoped AppModule methods.
 */
package com.garrevio.whitelabel.di;

import com.garrevio.whitelabel.AppConfig;
import com.garrevio.whitelabel.ContextStack;
import com.garrevio.whitelabel.WhitelabelApp;
import com.garrevio.whitelabel.activities.MainActivity;
import com.garrevio.whitelabel.activities.startactivity.LocationFinderPresenter;
import com.garrevio.whitelabel.activities.startactivity.StartActivity;
import com.garrevio.whitelabel.activities.startactivity.StartupPresenter;
import com.garrevio.whitelabel.activities.startactivity.StoresResultsPresenter;
import com.garrevio.whitelabel.activities.startactivity.UserActionPresenter;
import com.garrevio.whitelabel.activities.startactivity.order.OrderMethodFragment;
import com.garrevio.whitelabel.activities.startactivity.storelist.StoreListFragment;
import com.garrevio.whitelabel.fragments.MapFragment;
import com.garrevio.whitelabel.fragments.basket.BasketFragment;
import com.garrevio.whitelabel.fragments.basket.DiscountsAdapter;
import com.garrevio.whitelabel.fragments.basket.SurchargesAdapter;
import com.garrevio.whitelabel.fragments.checkout.LoginForCheckoutFragment;
import com.garrevio.whitelabel.fragments.checkout.UserDetailsFragment;
import com.garrevio.whitelabel.fragments.checkout.address.CountryProvider;
import com.garrevio.whitelabel.fragments.checkout.address.RVCountriesAdapter;
import com.garrevio.whitelabel.fragments.checkout.ordertime.OrderTimeFragment;
import com.garrevio.whitelabel.fragments.storepicker.StorePickerFragment;
import com.garrevio.whitelabel.fragments.subscriptions.SubscriptionsFragmentInjector;
import com.garrevio.whitelabel.logic.usecases.UCGetSubscriptions;
import com.garrevio.whitelabel.logic.usecases.get_custom_places.UCGetCustomPlaces;
import com.garrevio.whitelabel.logic.usecases.user.UCUpdateProfile;
import com.garrevio.whitelabel.logic.usecases.user.UCUpdateSubscriptionPaymentCard;
import com.garrevio.whitelabel.logic.usecases.user.UCUserChangeSelectedStore;
import com.garrevio.whitelabel.logic.usecases.user.UCUserLogin;
import com.garrevio.whitelabel.logic.usecases.user.UCUserPasswordReset;
import com.garrevio.whitelabel.models.basket.Basket;
import com.garrevio.whitelabel.models.basket.BasketUserDetailsCache;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.cache.StoreCache;
import com.garrevio.whitelabel.models.cache.UserDetailsCache;
import com.garrevio.whitelabel.models.orders.OrdersCache;

import dagger.Component;
import javax.inject.Singleton;

/**
 * The app's object graph; WhitelabelApp builds it once and every injected class asks it here.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    static AppComponent get() {
        // Returns null until WhitelabelApp.onCreate has run, so code that runs before it cannot
        // use the graph.
        return WhitelabelApp.component;
    }

    ContextStack contextStack();

    AppConfig appConfig();

    /**
     * AppModule's methods for these use cases carry no scope, so each call builds a new use case
     * instead of returning a shared one.
     */
    UCUserLogin ucUserLogin();
    UCUserPasswordReset ucUserPasswordReset();
    UCUpdateProfile ucUpdateProfile();
    UCUserChangeSelectedStore ucUserChangeSelectedStore();
    UCUpdateSubscriptionPaymentCard ucUpdateSubscriptionPaymentCard();
    UCGetSubscriptions ucGetSubscriptions();
    UCGetCustomPlaces ucGetCustomPlaces();
    UserDetailsCache userDetailsCache();
    BasketUserDetailsCache basketUserDetailsCache();
    OrdersCache ordersCache();
    StoreCache storeCache();
    Basket basket();
    BusinessProfile businessProfile();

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
    /**
     * Presenters are created with new and call these themselves, as StartupPresenter and
     * StoresResultsPresenter do in their constructors and UserActionPresenter does in init.
     */
    void inject(StartupPresenter presenter);
    void inject(UserActionPresenter presenter);
    void inject(LocationFinderPresenter presenter);
    void inject(StoresResultsPresenter presenter);
    void inject(StorePickerFragment fragment);
    void inject(BasketFragment fragment);
    void inject(SurchargesAdapter adapter);
    void inject(DiscountsAdapter adapter);
    void inject(MapFragment fragment);
    void inject(MainActivity activity);
    void inject(LoginForCheckoutFragment fragment);
    void inject(UserDetailsFragment fragment);
    void inject(OrderTimeFragment fragment);
    SubscriptionsFragmentInjector subscriptionsFragmentInjector();
}
