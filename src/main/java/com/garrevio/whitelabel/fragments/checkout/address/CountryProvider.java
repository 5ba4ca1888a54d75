package com.garrevio.whitelabel.fragments.checkout.address;

import com.garrevio.whitelabel.di.AppComponent;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.business.Store;
import com.garrevio.whitelabel.models.cache.StoreCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * A provider which supplies a list of all countries and {@link Country} objects for specific country codes.
 */
public class CountryProvider {
	@Inject
	BusinessProfile businessSettings;

	@Inject
	StoreCache storeCache;

	public CountryProvider() {
		AppComponent.get().inject(this);
	}

	/**
	 * Gets the default country: the store's country, else the business's country, else GB.
	 * @return the default country
	 */
	public Country getDefaultCountry() {
		Store store = storeCache.getSelectedStore();
		String storeCountry = store != null ? store.getCountryCode() : null;
		String profileOriginCountryCode = businessSettings.getCountryCode();

		Country storeCountrySetting = getCountry(storeCountry);
		Country originCountrySetting = getCountry(profileOriginCountryCode);

		if ( storeCountrySetting != null ) {
			return storeCountrySetting;
		}

		if ( originCountrySetting != null ) {
			return originCountrySetting;
		}

		// Fall back to GB.
		return getCountry("GB");
	}

	/**
	 * Package-private and returns a new mutable list each call, which the adapter sorts and
	 * prepends to in place.
	 */
	List<Country> getAllCountries() {
		List<Country> arrCountries = new ArrayList<>();

		for( String iso : Locale.getISOCountries() ) {
			// Display names use the default locale, so sort order and labels change with the
			// device language.
			String countryName = new Locale("", iso).getDisplayCountry();
			arrCountries.add(new Country(iso, countryName));
		}

		return arrCountries;
	}

	/**
	 * Null or empty gives null; any other code, even unknown, yields a Country whose name comes
	 * from Locale, possibly just the code itself.
	 */
	public Country getCountry(String code) {
		if ( code == null || code.isEmpty() ) {
			return null;
		}
		String countryName = new Locale("", code).getDisplayCountry();
		return new Country(code, countryName);
	}
}
