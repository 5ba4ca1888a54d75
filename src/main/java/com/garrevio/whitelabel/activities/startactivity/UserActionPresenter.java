/*
 * Keeps the start screen's login and user buttons in line with the login state. The constructor
 * only stores the activity; init must run before onResume or showButtons, because that is when the
 * cache and the login use case are injected. bindButtons finds both buttons and sets their clicks,
 * and showButtons does nothing until bindButtons has run.
 */
package com.garrevio.whitelabel.activities.startactivity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garrevio.whitelabel.activities.MainActivity;
import com.garrevio.whitelabel.di.AppComponent;
import com.garrevio.whitelabel.fragments.subscriptions.SubscriptionsFragment;
import com.garrevio.whitelabel.logic.usecases.user.UCUserLogin;
import com.garrevio.whitelabel.models.cache.UserDetailsCache;
import com.garrevio.whitelabel.views.ThemedDialog;

import javax.inject.Inject;

import rx.subscriptions.CompositeSubscription;
import uk.co.hungrrr.redcloakfishbar.R;

/**
 * The start screen's login button, shown while logged out, and the user button, which names the
 * logged-in user and opens their subscriptions.
 */
public final class UserActionPresenter {

    @Inject
    UserDetailsCache userDetailsCache;

    @Inject
    UCUserLogin ucUserLogin;

    private final StartActivity activity;
    private Button btnUserAction;
    private Button btnLogin;

    public UserActionPresenter(StartActivity activity) {
        this.activity = activity;
    }

    public void init() {
        AppComponent.get().inject(this);
    }

    /**
     * Refreshes the buttons each time the screen resumes, so any change in login state while it
     * was away shows.
     */
    public void onResume(CompositeSubscription scope) {
        showButtons();
    }

    public void bindButtons(ViewGroup root, int btnUserActionId, int btnLoginId) {
        btnUserAction = root.findViewById(btnUserActionId);
        btnLogin = root.findViewById(btnLoginId);
        btnLogin.setOnClickListener(view -> showLogin());
        btnUserAction.setOnClickListener(view -> activity.startActivity(new Intent(activity, MainActivity.class)
                .putExtra(MainActivity.EXTRA_FIRST_SCREEN, SubscriptionsFragment.class.getName())));
    }

    public void showButtons() {
        if (btnLogin == null) {
            return;
        }
        // Exactly one of the two buttons is visible: login when logged out, the user button when
        // logged in.
        boolean loggedIn = userDetailsCache.isLoggedIn();
        btnLogin.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        btnUserAction.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        btnUserAction.setText(userDetailsCache.email);
    }

    private void showLogin() {
        ThemedDialog.askTextAndPassword(activity, R.string.start_login, R.string.start_email, R.string.start_password, (email, password) -> {
            UCUserLogin.Request request = new UCUserLogin.Request();
            request.username = email;
            request.password = password;
            // The buttons are refreshed whatever the login result; the empty failure callback
            // means a failed login leaves them unchanged.
            ucUserLogin.requestAsync(request).subscribe(loggedIn -> showButtons(), true, () -> { });
        });
    }
}
