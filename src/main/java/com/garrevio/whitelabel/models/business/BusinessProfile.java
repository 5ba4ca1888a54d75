/*
 * Holds the business settings in one singleton, which the startup call fills by copying into its
 * public fields. The methods turn those settings into choices: a loyalty type that is never null,
 * a value picked by country, and string resources for store and table labels.
 */
package com.garrevio.whitelabel.models.business;

import androidx.annotation.StringRes;

import com.garrevio.whitelabel.models.basket.LoyaltyType;

import javax.inject.Inject;
import javax.inject.Singleton;

import uk.co.hungrrr.redcloakfishbar.R;

/**
 * The business this app orders from, as the server describes it at startup.
 */
@Singleton
public class BusinessProfile {

    public int businessId;
    public String name;
    public AppInterfaceType appInterfaceType;
    public BusinessType businessType;
    public String countryCode;
    /**
     * Overwritten by startup with the value from the response envelope, after the field copy.
     */
    public String minAppVersion;
    public boolean allowBackOnUpdate;
    public boolean estimatedTimeEnabled;
    public boolean fixedStore;
    public boolean couponsEnabled;
    public boolean allowDeliveryFromAnyStore;
    public boolean showPlainStoreName;
    public String loyaltyName;
    public LoyaltyType loyaltyType;
    public boolean loyaltyForGuests;

    @Inject
    public BusinessProfile() {
    }

    public String getCountryCode() {
        return countryCode;
    }

    public LoyaltyType getLoyaltyType() {
        // A profile whose loyalty type was never set reads as NONE.
        return loyaltyType != null ? loyaltyType : LoyaltyType.NONE;
    }

    public boolean isLoyaltyForGuests() {
        return loyaltyForGuests;
    }

    /** Picks the value for the business's country: Canada, the United States, else the UK one. */
    public int pickByCountry(int uk, int ca, int us) {
        // The literal is compared first, so a null country code falls through to the UK value;
        // "GB" or any other code also gives uk.
        if ("CA".equals(countryCode)) {
            return ca;
        }
        return "US".equals(countryCode) ? us : uk;
    }

    @StringRes
    public int getStoreLabelRes(boolean capitalized) {
        return capitalized ? R.string.label_store_capitalized : R.string.label_store;
    }

    @StringRes
    public int getStoresLabelRes(boolean capitalized, boolean plural) {
        if (!plural) {
            return getStoreLabelRes(capitalized);
        }
        return capitalized ? R.string.label_stores_capitalized : R.string.label_stores;
    }

    @StringRes
    public int getTableLabelRes(boolean capitalized) {
        return capitalized ? R.string.label_table_capitalized : R.string.label_table;
    }

    @StringRes
    public int getTablesLabelRes(boolean capitalized, boolean plural) {
        if (!plural) {
            return getTableLabelRes(capitalized);
        }
        return capitalized ? R.string.label_tables_capitalized : R.string.label_tables;
    }
}
