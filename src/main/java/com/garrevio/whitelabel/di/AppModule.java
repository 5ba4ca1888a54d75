/*
 * A Dagger module built with the application instance. It exposes that instance both as
 * WhitelabelApp and as Context, and it creates one Retrofit client for the server named in
 * AppConfig. It also builds the use cases and StartViewModel by hand from their dependencies. Only
 * the Api binding is scoped; every other method here runs again for each request.
 */
package com.garrevio.whitelabel.di;

import android.content.Context;

import com.garrevio.whitelabel.AppConfig;
import com.garrevio.whitelabel.WhitelabelApp;
import com.garrevio.whitelabel.activities.startactivity.ResourceProvider;
import com.garrevio.whitelabel.activities.startactivity.order.StartViewModel;
import com.garrevio.whitelabel.fragments.DialogHostFragment;
import com.garrevio.whitelabel.fragments.checkout.address.CountryProvider;
import com.garrevio.whitelabel.logic.Api;
import com.garrevio.whitelabel.logic.usecases.UCGetSubscriptions;
import com.garrevio.whitelabel.logic.usecases.UseCaseDependencies;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketClear;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketGet;
import com.garrevio.whitelabel.logic.usecases.get_custom_places.UCGetCustomPlaces;
import com.garrevio.whitelabel.logic.usecases.user.UCUpdateProfile;
import com.garrevio.whitelabel.logic.usecases.user.UCUpdateSubscriptionPaymentCard;
import com.garrevio.whitelabel.logic.usecases.user.UCUserChangeSelectedStore;
import com.garrevio.whitelabel.logic.usecases.user.UCUserLogin;
import com.garrevio.whitelabel.logic.usecases.user.UCUserPasswordReset;
import com.garrevio.whitelabel.logic.usecases.user.UCUserSetLocation;
import com.garrevio.whitelabel.models.basket.Basket;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.cache.StoreCache;
import com.garrevio.whitelabel.models.cache.UserDetailsCache;
import com.garrevio.whitelabel.models.items.ItemCache;
import com.garrevio.whitelabel.progress.ProgressStack;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import org.joda.time.DateTime;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Provides the application, the server client and the classes that have no injectable
 * constructor.
 */
@Module
public class AppModule {

    private final WhitelabelApp app;

    public AppModule(WhitelabelApp app) {
        this.app = app;
    }

    @Provides
    WhitelabelApp app() {
        return app;
    }

    @Provides
    Context context() {
        // The context is the application itself, so injected classes such as AppConfig read
        // resources from it rather than from an activity.
        return app;
    }

    @Provides
    @Singleton
    static Api api(AppConfig config) {
        // Server dates are turned into DateTime through DateTime.parse; a string that is not an
        // ISO date-time makes it throw while the response is being converted.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, (JsonDeserializer<DateTime>) (json, type, context) -> DateTime.parse(json.getAsString()))
                .create();
        // Retrofit rejects a base URL whose path does not end in a slash, so api_base_url must end
        // with one; the RxJava adapter lets Api methods declare RxJava return types.
        return new Retrofit.Builder()
                .baseUrl(config.baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(Api.class);
    }

    @Provides
    static CountryProvider countryProvider() {
        // Dagger does not inject members of an object built here; any @Inject fields of
        // CountryProvider are set only through its inject entry in AppComponent.
        return new CountryProvider();
    }

    @Provides
    static UCUserLogin userLogin(UseCaseDependencies dep) {
        // Each use case is built from UseCaseDependencies, and because this method has no scope it
        // is built anew for each request.
        return new UCUserLogin(dep);
    }

    @Provides
    static UCUserPasswordReset userPasswordReset(UseCaseDependencies dep) {
        return new UCUserPasswordReset(dep);
    }

    @Provides
    static UCUpdateProfile updateProfile(UseCaseDependencies dep) {
        return new UCUpdateProfile(dep);
    }

    @Provides
    static UCUserChangeSelectedStore userChangeSelectedStore(UseCaseDependencies dep) {
        return new UCUserChangeSelectedStore(dep);
    }

    @Provides
    static UCUpdateSubscriptionPaymentCard updateSubscriptionPaymentCard(UseCaseDependencies dep) {
        return new UCUpdateSubscriptionPaymentCard(dep);
    }

    @Provides
    static UCGetSubscriptions getSubscriptions(UseCaseDependencies dep) {
        return new UCGetSubscriptions(dep);
    }

    @Provides
    static UCGetCustomPlaces getCustomPlaces(UseCaseDependencies dep) {
        return new UCGetCustomPlaces(dep);
    }

    @Provides
    static StartViewModel startViewModel(BusinessProfile businessProfile, DialogHostFragment storeHelper, StoreCache storeCache,
                                         UserDetailsCache userDetailsCache, UCUserSetLocation ucUserSetLocation,
                                         UCUserChangeSelectedStore ucUserChangeSelectedStore, Basket basket,
                                         UCBasketClear ucBasketClear, ItemCache itemCache, UCBasketGet ucBasketGet,
                                         ProgressStack progressStack, ResourceProvider resourceProvider) {
        // The arguments go in the constructor's order, with the DialogHostFragment passed as
        // storeHelper, so adding a dependency means changing this signature and this call
        // together.
        return new StartViewModel(businessProfile, storeHelper, storeCache, userDetailsCache, ucUserSetLocation,
                ucUserChangeSelectedStore, basket, ucBasketClear, itemCache, ucBasketGet, progressStack, resourceProvider);
    }
}
