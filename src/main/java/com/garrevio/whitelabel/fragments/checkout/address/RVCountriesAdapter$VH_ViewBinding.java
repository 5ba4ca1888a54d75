/*
 * Attaches the country TextView of a country row holder, and detaches it later on unbind. The
 * constructor fails if the row layout has no tvCountry view.
 */
package com.garrevio.whitelabel.fragments.checkout.address;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.hungrrr.redcloakfishbar.R;

public class RVCountriesAdapter$VH_ViewBinding implements Unbinder {
	private RVCountriesAdapter.VH target;

	public RVCountriesAdapter$VH_ViewBinding(RVCountriesAdapter.VH vh, View source) {
		this.target = vh;
		vh.tvCountry = Utils.findRequiredViewAsType(source, R.id.tvCountry, "field 'tvCountry'", TextView.class);
	}

	@Override
	public void unbind() {
		RVCountriesAdapter.VH vh = this.target;
		if ( vh == null ) {
			// A second unbind is an error, because the first call clears target.
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		vh.tvCountry = null;
	}
}
