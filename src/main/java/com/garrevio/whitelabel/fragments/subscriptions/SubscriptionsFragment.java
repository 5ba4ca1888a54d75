/*
 * Loads the member's subscriptions for the current business into a list, one row of name and
 * schedule each, and lets the user choose which saved card pays for them. No field is ready before
 * the first line of onCreateView runs. Loading shows a progress entry under one tag, hidden on
 * success or failure; card changes run without a progress entry.
 */
package com.garrevio.whitelabel.fragments.subscriptions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garrevio.whitelabel.BaseComponent;
import com.garrevio.whitelabel.Navigator;
import com.garrevio.whitelabel.billing.Billing;
import com.garrevio.whitelabel.di.AppComponent;
import com.garrevio.whitelabel.fragments.BaseFragment;
import com.garrevio.whitelabel.logic.usecases.UCGetSubscriptions;
import com.garrevio.whitelabel.logic.usecases.user.UCUpdateSubscriptionPaymentCard;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.cache.StoreCache;
import com.garrevio.whitelabel.progress.ProgressStack;

import java.util.ArrayList;
import java.util.List;

import uk.co.hungrrr.redcloakfishbar.R;

/**
 * Lists the member's subscriptions for the business; a failure shows the use case's alert.
 * One button per card service sets the card the subscriptions are paid with.
 * Its fields are filled by {@link SubscriptionsFragmentInjector}.
 */
public class SubscriptionsFragment extends BaseFragment {
    /**
     * One tag for show and hide, so the loading entry is removed whichever way the call ends.
     */
    private static final String PROGRESS_TAG = "subscriptions";

    UCGetSubscriptions getSubscriptions;
    BusinessProfile businessModel;
    ProgressStack progressStack;
    Navigator navigator;
    StoreCache storeCache;
    BaseComponent baseComponent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first: every field used below, including progressStack and getSubscriptions, is
        // null until then.
        AppComponent.get().subscriptionsFragmentInjector().injectMembers(this);
        View view = inflater.inflate(R.layout.subscriptions_fragment, container, false);
        ListView list = view.findViewById(R.id.lvSubscriptions);
        view.findViewById(R.id.btnStripeCard).setOnClickListener(v -> selectCard("stripe"));
        view.findViewById(R.id.btnRealexCard).setOnClickListener(v -> selectCard("realex"));
        progressStack.show(R.string.progress_loading_subscriptions, PROGRESS_TAG);
        getSubscriptions.requestAsync(businessModel.businessId).subscribe(response -> {
            progressStack.hide(PROGRESS_TAG);
            List<String> rows = new ArrayList<>();
            for (Subscription subscription : response.getResult().getSubscriptions()) {
                // Each subscription becomes one row of its name and schedule, in the order the
                // server sent them.
                rows.add(list.getContext().getString(R.string.subscription_item, subscription.getName(), subscription.getSchedule()));
            }
            list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1, rows));
        }, true, () -> progressStack.hide(PROGRESS_TAG));
        return view;
    }

    private void selectCard(String service) {
        // No saved card for the service gives null, and the user is told so instead of a call
        // being made.
        String card = Billing.chooseCard(service);
        if (card == null) {
            showMessage(R.string.subscription_no_card_title, R.string.subscription_no_card_body);
            return;
        }
        // Only the two buttons call this, passing "stripe" or "realex"; anything but "stripe"
        // builds the Realex request.
        UCUpdateSubscriptionPaymentCard.Request request = "stripe".equals(service)
                ? UCUpdateSubscriptionPaymentCard.createSelectStripeCardRequest(card)
                : UCUpdateSubscriptionPaymentCard.createSelectRealexCardRequest(card);
        AppComponent.get().ucUpdateSubscriptionPaymentCard().requestAsync(request).subscribe(saved -> {
            // isAdded keeps the confirmation from showing once the fragment has left the screen; a
            // failed save shows only the use case's alert.
            if (saved && isAdded()) {
                showMessage(R.string.subscription_card_saved_title, R.string.subscription_card_saved_body);
            }
        }, true, () -> { });
    }
}
