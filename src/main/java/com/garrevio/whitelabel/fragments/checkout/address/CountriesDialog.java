/*
 * Builds and immediately shows a themed dialog that lets the user pick a country. A RecyclerView
 * from the countries_results_dialog layout gets a vertical list layout, row dividers and an
 * RVCountriesAdapter holding the caller's listener, and that listener receives the tapped Country.
 * The dialog's only button cancels it.
 */
package com.garrevio.whitelabel.fragments.checkout.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garrevio.whitelabel.views.ThemedDialog;

import uk.co.hungrrr.redcloakfishbar.R;

public class CountriesDialog {

	public static MaterialDialog createDialog(final Context context, final RVCountriesAdapter.CountryClickListener callback) {
		// Inflated without a parent; the dialog attaches it as its custom view.
		LinearLayout llRoot = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.countries_results_dialog, null);
		RVCountriesAdapter rvCountriesAdapter = new RVCountriesAdapter(callback);

		RecyclerView recyclerView = llRoot.findViewById(R.id.rvAddresses);

		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
		recyclerView.setAdapter(rvCountriesAdapter);

		MaterialDialog.Builder builder = ThemedDialog.builder(context);
		builder.customView(llRoot, true)
				.negativeText(R.string.complex_item_markers_dialog_cancel)
				.onNegative(CountriesDialog::dismiss);
		// show() both builds and displays the dialog, so callers get back a dialog that is already
		// visible.
		return builder.show();
	}

	private static void dismiss(MaterialDialog dialog, DialogAction dialogAction) {
		// cancel() is used rather than dismiss() so any cancel listener set on the dialog also
		// runs.
		if ( dialog != null ) {
			dialog.cancel();
		}
	}
}
