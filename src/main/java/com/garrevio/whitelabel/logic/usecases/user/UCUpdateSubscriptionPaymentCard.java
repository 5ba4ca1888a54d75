/*
 * Tells the server which saved card a subscription should charge, identified by either a Stripe id
 * or a Realex reference. requestRaw adds the session token, logs and posts the request, and maps
 * the reply to true on success. Any failure status shows one fixed error alert and returns false.
 */
package com.garrevio.whitelabel.logic.usecases.user;

import com.garrevio.whitelabel.alerts.AlertMessage;
import com.garrevio.whitelabel.di.AppComponent;
import com.garrevio.whitelabel.logic.BaseResponse;
import com.garrevio.whitelabel.logic.BaseResult;
import com.garrevio.whitelabel.logic.usecases.UseCase;
import com.garrevio.whitelabel.logic.usecases.UseCaseDependencies;
import com.garrevio.whitelabel.models.cache.StoreCache;

import javax.inject.Inject;

import rx.Single;
import uk.co.hungrrr.redcloakfishbar.R;

public class UCUpdateSubscriptionPaymentCard extends UseCase<UCUpdateSubscriptionPaymentCard.Request, Boolean>
{
    @Inject
    StoreCache storeCache;

    public UCUpdateSubscriptionPaymentCard(UseCaseDependencies dep)
    {
        super(dep, "updateSubscriptionPaymentCard.json");

        AppComponent.get().inject(this);
    }

    @Override
    public Single<Boolean> requestRaw(Request request)
    {
        // The caller's token, if any, is overwritten with the current session's token.
        request.sessionToken = this.sessionLazy.get().getToken();

        debugRequest(request);

        return this.api.updateSubscriptionPaymentCard(runtimeUrl(), request)
                .map(response ->
                   {
                       debugResponse(response);

                       // An outdated-app reply returns false without updating the session token or
                       // showing the card error.
                       if (weNeedNewerVersion(response))
                       {
                           return false;
                       }

                       updateSessionToken(response);

                       if (response.result.status)
                       {
                           return true;
                       }
                       else
                       {
                           // The same alert is shown for every failure, whatever message the
                           // server sent back.
                           this.contextStack.showAlert(AlertMessage.fromResources(R.string.subscription_payment_card_selection_error_dialog_title,
                                   R.string.subscription_payment_card_selection_error_dialog_body));

                           return false;
                       }
                   }
                );
    }

    public static final class Request
    {
        public String sessionToken;
        public String stripeId;
        public String realexReference;
    }

    public static final class Response extends BaseResponse
    {
        public Result result;
    }

    /**
     * Declares no fields of its own; the status checked in requestRaw comes from BaseResult.
     */
    public static final class Result extends BaseResult
    {
    }

    /**
     * Only stripeId is set, so the Realex reference field stays null in the request.
     */
    public static Request createSelectStripeCardRequest(String stripeId)
    {
        Request request = new Request();
        request.stripeId = stripeId;

        return request;
    }

    /**
     * Counterpart of the Stripe factory: only realexReference is set and stripeId stays null.
     */
    public static Request createSelectRealexCardRequest(String realexReference)
    {
        Request request = new Request();
        request.realexReference = realexReference;

        return request;
    }
}
