/*
 * Feeds a RecyclerView the list of all ISO countries, sorted by display name with the default
 * country inserted first. When a row is tapped, the Country under it goes to a listener. Each row
 * shows only the country's display name, and the list is fixed once the adapter is built.
 */
package com.garrevio.whitelabel.fragments.checkout.address;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrevio.whitelabel.di.AppComponent;
import com.garrevio.whitelabel.models.cache.StoreCache;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import uk.co.hungrrr.redcloakfishbar.R;

public class RVCountriesAdapter extends RecyclerView.Adapter<RVCountriesAdapter.VH> {
	@Inject
	CountryProvider countryProvider;

	@Inject
	StoreCache storeCache;
	private List<Country> countries;

	class VH extends RecyclerView.ViewHolder {
		@BindView(R.id.tvCountry)
		TextView tvCountry;

		public VH(View view) {
			super(view);
			ButterKnife.bind(this, view);
		}

		public void setCountryName(String name) {
			tvCountry.setText(name);
		}
	}

	/**
	 * Called with the Country of the tapped row, including the default entry at position 0.
	 */
	public interface CountryClickListener {
		public void onClick(Country country);
	}

	private CountryClickListener listener;

	private static Comparator<Country> countryComparator = (countryA, countryB) -> compareCountries(countryA, countryB);

	public RVCountriesAdapter(CountryClickListener listener) {
		// Injection must run first, because countryProvider is null until it does.
		AppComponent.get().inject(this);
		this.listener = listener;
		countries = countryProvider.getAllCountries();
		// getAllCountries returns a new ArrayList, so this code may sort it and insert into it.
		Collections.sort(countries, countryComparator);
		// After the insert, position 0 holds the default country and the sorted list starts at
		// position 1. The size is therefore one more than the number of ISO codes.
		Country defaultCountry = countryProvider.getDefaultCountry();
		// Add the default country to the top of the list.
		countries.add(0, defaultCountry);
	}

	private static int compareCountries(Country countryA, Country countryB) {
		/*
		 * Sort by name case-insensitively; names that differ only in case
		 * are ordered case-sensitively.
		 */
		int compareByNameResult = String.CASE_INSENSITIVE_ORDER.compare(countryA.getName(), countryB.getName());
		// Example: "Aa" and "aA" tie when case is ignored; compareTo then puts "Aa" first because
		// 'A' (65) sorts before 'a' (97).
		if ( compareByNameResult == 0 ) {
			compareByNameResult = countryA.getName().compareTo(countryB.getName());
		}
		return compareByNameResult;
	}

	@Override
	public VH onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.countries_list_item_vh, parent, false);
		final VH result = new VH(v);

		// The position is read at click time, so it matches the current list index rather than the
		// index the holder had when it was created.
		v.setOnClickListener(clickedView -> onItemClick(result, clickedView));
		return result;
	}

	private void onItemClick(VH result, View clickedView) {
		int position = result.getAdapterPosition();
		Country country = countries.get(position);
		listener.onClick(country);
	}

	@Override
	public void onBindViewHolder(VH vh, int pos) {
		vh.setCountryName(countries.get(pos).getName());
	}

	@Override
	public int getItemCount() {
		return this.countries != null ? this.countries.size() : 0;
	}
}
