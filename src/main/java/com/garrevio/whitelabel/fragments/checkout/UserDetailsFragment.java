/*
 * Creates the details form, sets the provider's default country, then prefills from the cache's
 * saved profile when it has a first name, or else from the cached billing details. The chosen
 * country lives in the country field and changes through the countries dialog; save copies every
 * field into a UCUpdateProfile request, turning blank fields into null. onSaved opens
 * OrderTimeFragment on a true result while the fragment is still added. fill, setCountry, save and
 * text all look fields up through the view field, so they rely on onCreateView having run.
 */
package com.garrevio.whitelabel.fragments.checkout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garrevio.whitelabel.di.AppComponent;
import com.garrevio.whitelabel.fragments.BaseFragment;
import com.garrevio.whitelabel.fragments.checkout.address.CountriesDialog;
import com.garrevio.whitelabel.fragments.checkout.address.Country;
import com.garrevio.whitelabel.fragments.checkout.address.CountryProvider;
import com.garrevio.whitelabel.fragments.checkout.ordertime.OrderTimeFragment;
import com.garrevio.whitelabel.logic.usecases.JBillingDetails;
import com.garrevio.whitelabel.logic.usecases.user.UCUpdateProfile;
import com.garrevio.whitelabel.models.cache.UserDetailsCache;

import javax.inject.Inject;

import uk.co.hungrrr.redcloakfishbar.R;

/**
 * The profile fields the server keeps, filled from the last save, else from the member's billing
 * details; saving them goes on to the order time, a refusal stays here with the use case's alert.
 */
public class UserDetailsFragment extends BaseFragment {
    @Inject
    UCUpdateProfile ucUpdateProfile;
    @Inject
    UserDetailsCache userDetailsCache;

    /**
     * Kept so the helpers can find fields after onCreateView returns.
     */
    private View view;
    /**
     * The country whose code save sends; replaced by prefill or by the dialog.
     */
    private Country country;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppComponent.get().inject(this);
        view = inflater.inflate(R.layout.user_details_fragment, container, false);
        // The default goes in first, so a cached country code the provider does not know leaves
        // the default in place.
        setCountry(new CountryProvider().getDefaultCountry());
        JBillingDetails billing = userDetailsCache.billingDetails;
        // A non-null first name marks a saved profile; only this branch also fills date of birth
        // and marketing opt-in.
        if (userDetailsCache.firstName != null) {
            fill(userDetailsCache.firstName, userDetailsCache.lastName, userDetailsCache.addressLine1, userDetailsCache.addressLine2,
                    userDetailsCache.town, userDetailsCache.postcode, userDetailsCache.country, userDetailsCache.telephone);
            ((EditText) view.findViewById(R.id.etDob)).setText(userDetailsCache.dob);
            ((CheckBox) view.findViewById(R.id.cbMarketing)).setChecked(userDetailsCache.marketingOptIn);
        } else if (billing != null) {
            // Billing details are used only when there is no saved profile; date of birth and
            // marketing stay as the layout has them.
            fill(billing.firstName, billing.lastName, billing.addressLine1, billing.addressLine2,
                    billing.town, billing.postcode, billing.country, billing.telephone);
        }
        // The dialog's choice goes straight to setCountry, which updates both the field and the
        // label.
        view.findViewById(R.id.tvUserCountry).setOnClickListener(v -> CountriesDialog.createDialog(getContext(), this::setCountry));
        view.findViewById(R.id.btnSave).setOnClickListener(v -> save());
        return view;
    }

    /** Puts cached details in the fields and picks their country, if it has a code. */
    private void fill(String firstName, String lastName, String addressLine1, String addressLine2, String town,
                      String postcode, String country, String telephone) {
        // ids and values are parallel arrays of seven entries and must stay in the same order; for
        // example, index 6 pairs etTelephone with telephone. The country is handled apart, so it
        // is in neither array.
        int[] ids = {R.id.etFirstName, R.id.etLastName, R.id.etAddressLine1, R.id.etAddressLine2, R.id.etTown, R.id.etPostcode, R.id.etTelephone};
        String[] values = {firstName, lastName, addressLine1, addressLine2, town, postcode, telephone};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) view.findViewById(ids[i])).setText(values[i]);
        }
        // A code the provider does not know gives null, and the current country is kept.
        Country cached = new CountryProvider().getCountry(country);
        if (cached != null) {
            setCountry(cached);
        }
    }

    private void setCountry(Country country) {
        this.country = country;
        ((TextView) view.findViewById(R.id.tvUserCountry)).setText(country.getName());
    }

    private void save() {
        UCUpdateProfile.Request request = new UCUpdateProfile.Request();
        request.firstName = text(R.id.etFirstName);
        request.lastName = text(R.id.etLastName);
        request.addressLine1 = text(R.id.etAddressLine1);
        request.addressLine2 = text(R.id.etAddressLine2);
        request.town = text(R.id.etTown);
        request.postcode = text(R.id.etPostcode);
        // The country is sent as the selected country's code, not read from a text field.
        request.country = country.getCode();
        request.telephone = text(R.id.etTelephone);
        request.dob = text(R.id.etDob);
        // Invite code and new password are sent too, and are null when left blank.
        request.inviteCode = text(R.id.etInviteCode);
        request.password = text(R.id.etNewPassword);
        request.marketing_opt_in = ((CheckBox) view.findViewById(R.id.cbMarketing)).isChecked();
        // The result goes to onSaved.
        ucUpdateProfile.requestAsync(request).subscribe(this::onSaved, true, () -> { });
    }

    private void onSaved(Boolean saved) {
        // isAdded stops navigation when the result arrives after the fragment has left its
        // activity.
        if (saved && isAdded()) {
            openScreen(OrderTimeFragment.class);
        }
    }

    private String text(int id) {
        String text = ((EditText) view.findViewById(id)).getText().toString().trim();
        // For example, "  " gives null and " AB1 " gives "AB1", so blank fields are sent as null
        // instead of empty strings.
        return text.isEmpty() ? null : text;
    }
}
