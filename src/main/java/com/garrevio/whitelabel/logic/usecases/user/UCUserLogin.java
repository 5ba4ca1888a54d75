/*
 * Logs the user in against the server, with either credentials or a Facebook token, and on success
 * rebuilds local account state around the returned member. requestRaw adds the session token,
 * business id and register id, fetches a nonce, then posts the login. A successful reply saves
 * credentials and member details, refreshes the basket's user details, leaves guest mode, stores
 * driver settings and resets the orders cache before returning true. A failure shows an alert only
 * for two known message texts and returns false.
 */
package com.garrevio.whitelabel.logic.usecases.user;

import com.garrevio.whitelabel.alerts.AlertMessage;
import com.garrevio.whitelabel.analytics.SegmentationAnalytics;
import com.garrevio.whitelabel.di.AppComponent;
import com.garrevio.whitelabel.logic.BaseResponse;
import com.garrevio.whitelabel.logic.BaseResult;
import com.garrevio.whitelabel.logic.usecases.JDriverAppSettings;
import com.garrevio.whitelabel.logic.usecases.JMember;
import com.garrevio.whitelabel.logic.usecases.UseCase;
import com.garrevio.whitelabel.logic.usecases.UseCaseDependencies;
import com.garrevio.whitelabel.models.basket.Basket;
import com.garrevio.whitelabel.models.basket.BasketUserDetailsCache;
import com.garrevio.whitelabel.models.cache.UserDetailsCache;
import com.garrevio.whitelabel.models.driver.DriverAppSettingsCache;
import com.garrevio.whitelabel.models.orders.OrdersCache;

import javax.inject.Inject;

import rx.Single;
import uk.co.hungrrr.redcloakfishbar.R;

public final class UCUserLogin extends UseCase<UCUserLogin.Request, Boolean>
{
    @Inject
    UserDetailsCache userDetailsCache;
    @Inject
    DriverAppSettingsCache driverAppSettingsCache;
    @Inject
    OrdersCache ordersCache;
    @Inject
    SegmentationAnalytics segmentationAnalytics;
    @Inject
    BasketUserDetailsCache basketUserDetailsCache;
    @Inject
    Basket basket;

    public UCUserLogin(UseCaseDependencies dep)
    {
        super(dep, "login.json");

        AppComponent.get().inject(this);
    }

    @Override
    public Single<Boolean> requestRaw(Request request)
    {
        // The caller's token, business id and register id are overwritten from the session,
        // constants and cache.
        request.sessionToken = this.sessionLazy.get().getToken();
        request.businessId = this.constants.businessId;
        request.registerId = this.userDetailsCache.getRegisterId();

        // The login is chained with flatMap, so it is posted only after the nonce call succeeds.
        // Errors from either call reach the subscriber as errors.
        return this.api.getNonce(nonceUrl())
                .flatMap(response ->
                   {
                       request.nonce = response.result.nonce;

                       return this.api.userLogin(runtimeUrl(), request);
                   }
                ).map(response ->
                    {
                        debugResponse(response);

                        // An outdated-app reply returns false before the session token is
                        // refreshed or any login state is saved.
                        if (weNeedNewerVersion(response))
                        {
                            return false;
                        }

                        updateSessionToken(response);

                        if (response.result.status)
                        {
                            // The email saved is the one in the returned member, not
                            // request.username. The password and Facebook token are saved exactly
                            // as sent, so whichever was not used may be null.
                            this.userDetailsCache.saveCredentials(response.result.member.email, request.password, request.fbAccessToken);
                            this.userDetailsCache.setBillingDetails(response.result.member.billingDetails);
                            this.userDetailsCache.setMember(response.result.member);
                            // A segment is stored only when segmentation is enabled and the member
                            // has custom data with a non-null segment. Only then is the analytics
                            // listener told that the segment changed.
                            if (constants.isSegmentationEnabled())
                            {
                                if (response.result.member.customData != null)
                                {
                                    if (response.result.member.customData.getSegment() != null)
                                    {
                                        this.userDetailsCache.setSegment(response.result.member.customData.getSegment().intValue());

                                        this.segmentationAnalytics.onSegmentChanged();
                                    }
                                }
                            }

                            // Emptied first and then refilled from the returned member's email and
                            // billing details.
                            this.basketUserDetailsCache.clear();
                            this.basketUserDetailsCache.setDetails(response.result.member.email, response.result.member.billingDetails);

                            // Guest mode is switched off before onLoggedIn runs.
                            this.userDetailsCache.setGuestMode(false);
                            this.userDetailsCache.onLoggedIn();

                            this.driverAppSettingsCache.setSettings(response.result.driverAppSettings);
                            this.ordersCache.reset();

                            return true;
                        }
                        else
                        {
                            String message = response.result.message;
                            // Only these two exact server texts get alerts; any other message, or
                            // null, returns false with no alert.
                            if ("Login credentials invalid".equals(message))
                            {
                                this.contextStack.showAlert(AlertMessage.fromResources(R.string.login_invalid_credentials_title, R.string.login_invalid_credentials_body));
                            }
                            else if ("Facebook login failed".equals(message))
                            {
                                this.contextStack.showAlert(AlertMessage.fromResources(R.string.login_facebook_failed_title, R.string.login_facebook_failed_body));
                            }

                            return false;
                        }
                    }
                );
    }

    public static final class Request
    {
        public String sessionToken;
        public int businessId;
        public String nonce;
        public String username;
        public String password;
        public String fbAccessToken;
        public String registerId;
    }

    public static final class Response extends BaseResponse
    {
        public Result result;

        public static final class Result extends BaseResult
        {
            public JMember member;
            public JDriverAppSettings[] driverAppSettings;
        }
    }
}
