/*
 * Builds the login form: the login button sends the trimmed email and the password as typed
 * through UCUserLogin, and the reset button opens a dialog whose reset code and new password go
 * through UCUserPasswordReset. Both use cases report to onLoginResult, which opens
 * UserDetailsFragment only on a true result while this fragment is still added.
 */
package com.garrevio.whitelabel.fragments.checkout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garrevio.whitelabel.di.AppComponent;
import com.garrevio.whitelabel.fragments.BaseFragment;
import com.garrevio.whitelabel.logic.usecases.user.UCUserLogin;
import com.garrevio.whitelabel.logic.usecases.user.UCUserPasswordReset;
import com.garrevio.whitelabel.views.ThemedDialog;

import javax.inject.Inject;

import uk.co.hungrrr.redcloakfishbar.R;

/**
 * Email and password login before checkout, or a password reset with the code the server sent;
 * a success goes on to the user's details, a failure stays here with the use case's alert.
 */
public class LoginForCheckoutFragment extends BaseFragment {
    @Inject
    UCUserLogin ucUserLogin;
    @Inject
    UCUserPasswordReset ucUserPasswordReset;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injects the use cases when the view is created, before any click handler can use them.
        AppComponent.get().inject(this);
        View view = inflater.inflate(R.layout.login_for_checkout_fragment, container, false);
        EditText etEmail = view.findViewById(R.id.etEmail);
        EditText etPassword = view.findViewById(R.id.etPassword);
        view.findViewById(R.id.btnLogin).setOnClickListener(v -> {
            UCUserLogin.Request request = new UCUserLogin.Request();
            // The email is trimmed but the password is not, so spaces in a password are kept.
            request.username = etEmail.getText().toString().trim();
            request.password = etPassword.getText().toString();
            ucUserLogin.requestAsync(request).subscribe(this::onLoginResult, true, () -> { });
        });
        view.findViewById(R.id.btnResetPassword).setOnClickListener(v -> showPasswordReset());
        return view;
    }

    private void showPasswordReset() {
        // The dialog passes its two entries to the callback in order: the reset code, then the new
        // password.
        ThemedDialog.askTextAndPassword(requireContext(), R.string.checkout_reset_password, R.string.checkout_reset_code, R.string.checkout_new_password,
                (resetCode, newPassword) -> {
                    UCUserPasswordReset.Request request = new UCUserPasswordReset.Request();
                    request.resetCode = resetCode;
                    request.newPassword = newPassword;
                    // Shares onLoginResult, so a successful reset also moves on to the user's
                    // details.
                    ucUserPasswordReset.requestAsync(request).subscribe(this::onLoginResult, true, () -> { });
                });
    }

    private void onLoginResult(Boolean loggedIn) {
        // isAdded stops navigation when the result arrives after the fragment has left its
        // activity.
        if (loggedIn && isAdded()) {
            openScreen(UserDetailsFragment.class);
        }
    }
}
