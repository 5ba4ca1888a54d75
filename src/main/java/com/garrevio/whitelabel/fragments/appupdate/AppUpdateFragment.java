/*
 * A dialog fragment whose dialog, built in onCreateDialog, carries the update-required title and
 * message and nothing else.
 */
package com.garrevio.whitelabel.fragments.appupdate;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import uk.co.hungrrr.redcloakfishbar.R;

/**
 * Says that this app version is too old to order with and an update is needed.
 */
public class AppUpdateFragment extends DialogFragment {

    public static AppUpdateFragment newInstance(int requestCode) {
        return new AppUpdateFragment();
    }

    public void show(FragmentManager fragmentManager) {
        // Uses the fixed tag "appUpdate", so the dialog can be found in the manager under that
        // tag.
        show(fragmentManager, "appUpdate");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.update_required_title)
                .setMessage(R.string.update_required_body)
                .create();
    }
}
