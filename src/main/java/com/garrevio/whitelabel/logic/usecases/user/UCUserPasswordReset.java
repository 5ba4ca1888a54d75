/*
 * Completes a password reset with a reset code and a new password, and on success signs the user
 * in as the member the server returns. It follows the same nonce-then-post flow as the other
 * account calls, logging the request after the nonce is added. Success stores credentials with the
 * new password, refreshes member and basket user details, leaves guest mode and resets the orders
 * cache. Failure may show an alert, always clears the cached reset code and returns false.
 */
package com.garrevio.whitelabel.logic.usecases.user;

import com.garrevio.whitelabel.alerts.AlertMessage;
import com.garrevio.whitelabel.di.AppComponent;
import com.garrevio.whitelabel.logic.BaseResponse;
import com.garrevio.whitelabel.logic.BaseResult;
import com.garrevio.whitelabel.logic.usecases.JMember;
import com.garrevio.whitelabel.logic.usecases.UseCase;
import com.garrevio.whitelabel.logic.usecases.UseCaseDependencies;
import com.garrevio.whitelabel.models.basket.BasketUserDetailsCache;
import com.garrevio.whitelabel.models.cache.UserDetailsCache;
import com.garrevio.whitelabel.models.orders.OrdersCache;

import javax.inject.Inject;

import rx.Single;
import uk.co.hungrrr.redcloakfishbar.R;

public final class UCUserPasswordReset extends UseCase<UCUserPasswordReset.Request, Boolean>
{
    @Inject
    UserDetailsCache userDetailsCache;
    @Inject
    OrdersCache ordersCache;
    @Inject
    BasketUserDetailsCache basketUserDetailsCache;

    public UCUserPasswordReset(UseCaseDependencies dep)
    {
        super(dep, "passwordReset.json");

        AppComponent.get().inject(this);
    }

    @Override
    public Single<Boolean> requestRaw(Request request)
    {
        request.sessionToken = this.sessionLazy.get().getToken();

        return this.api.getNonce(nonceUrl())
                .flatMap(response ->
                   {
                       request.nonce = response.result.nonce;

                       // Logged after the nonce is set, so the logged request includes it.
                       debugRequest(request);

                       return this.api.userPasswordReset(runtimeUrl(), request);
                   }
                ).map(response ->
                {
                    debugResponse(response);

                    // An outdated-app reply returns false here, before the failure branch, so in
                    // that case the cached reset code is kept.
                    if (weNeedNewerVersion(response))
                    {
                        return false;
                    }

                    updateSessionToken(response);

                    if (response.result.status)
                    {
                        // Saved with the new password from the request and a null Facebook token.
                        this.userDetailsCache.saveCredentials(response.result.member.email, request.newPassword, null);
                        this.userDetailsCache.setBillingDetails(response.result.member.billingDetails);
                        this.userDetailsCache.setMember(response.result.member);

                        // Emptied first and then refilled from the returned member.
                        this.basketUserDetailsCache.clear();
                        this.basketUserDetailsCache.setDetails(response.result.member.email, response.result.member.billingDetails);

                        this.userDetailsCache.setGuestMode(false);
                        this.userDetailsCache.onLoggedIn();

                        this.ordersCache.reset();

                        return true;
                    }
                    else
                    {
                        String message = response.result.message;
                        // Two codes get specific alerts; any other code, or a null message, shows
                        // nothing.
                        if ("INVALIDPASSWORD".equals(message))
                        {
                            this.contextStack.showAlert(AlertMessage.fromResources(R.string.forgot_password_error_invalid_password_title, R.string.forgot_password_error_invalid_password_body));
                        }
                        else if ("INVALIDRESETCODE".equals(message))
                        {
                            this.contextStack.showAlert(AlertMessage.fromResources(R.string.forgot_password_error_invalid_reset_title, R.string.forgot_password_error_invalid_reset_body));
                        }

                        // Runs on every failure status, including codes that showed no alert.
                        this.userDetailsCache.setPasswordResetCode(null);

                        return false;
                    }
                });
    }

    /**
     * The caller supplies resetCode and newPassword; sessionToken and nonce are filled in by
     * requestRaw.
     */
    public static final class Request
    {
        public String sessionToken;
        public String resetCode;
        public String newPassword;
        public String nonce;
    }

    public static final class Response extends BaseResponse
    {
        public Result result;

        public static final class Result extends BaseResult
        {
            public JMember member;
        }
    }
}
