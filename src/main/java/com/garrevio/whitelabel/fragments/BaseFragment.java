/*
 * Gives the app's screens shared plumbing. Each screen carries its container id, and optionally a
 * title, in its arguments Bundle. Navigation builds the next screen's arguments, creates the
 * screen through the fragment manager's factory and replaces this one in its container on the back
 * stack. The CompositeSubscription field is null outside the onResume to onPause window. The
 * dialog helpers wrap ThemedDialog's MaterialDialog builder, and the int overloads resolve their
 * string resources first.
 */
package com.garrevio.whitelabel.fragments;

import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garrevio.whitelabel.activities.BaseActivity;
import com.garrevio.whitelabel.views.ThemedDialog;

import rx.subscriptions.CompositeSubscription;
import uk.co.hungrrr.redcloakfishbar.R;

/**
 * Base of the screens shown in MainActivity's container: dialogs, navigation to the next screen,
 * and {@link #subscriptions}, which lives from onResume to onPause.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * These keys are shared by buildArguments, getContainerId, getTitle and navigateToWithTitle,
     * so a screen reads back exactly what those methods wrote.
     */
    private static final String ARG_CONTAINER_ID = "containerId";
    private static final String ARG_TITLE = "title";

    /**
     * Null before the first onResume and after each onPause, so adding to it from onCreate or from
     * a callback that arrives after pausing throws NullPointerException.
     */
    protected CompositeSubscription subscriptions;

    public static Bundle buildArguments(int containerId) {
        Bundle args = new Bundle();
        args.putInt(ARG_CONTAINER_ID, containerId);
        return args;
    }

    public int getContainerId() {
        // Falls back to R.id.mainContainer both when there are no arguments and when the Bundle
        // lacks the key, so a screen opened with unrelated args still navigates within the main
        // container.
        return getArguments() != null ? getArguments().getInt(ARG_CONTAINER_ID, R.id.mainContainer) : R.id.mainContainer;
    }

    /** The title given by navigateToWithTitle, if any. */
    public String getTitle() {
        return getArguments() != null ? getArguments().getString(ARG_TITLE) : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh instance is made on each resume because an unsubscribed CompositeSubscription
        // unsubscribes anything added to it afterwards straight away.
        subscriptions = new CompositeSubscription();
    }

    @Override
    public void onPause() {
        // Unsubscribing before super.onPause stops each subscription added since onResume, so none
        // of them delivers to the screen while it is paused.
        subscriptions.unsubscribe();
        subscriptions = null;
        super.onPause();
    }

    /** Titles the activity with the given title, or the one this screen was opened with. */
    protected void setupHeader(int containerId, String title) {
        // An explicit title wins; with a null title the stored one is used, and with neither the
        // activity title is left unchanged.
        String header = title != null ? title : getTitle();
        if (header != null && getActivity() != null) {
            getActivity().setTitle(header);
        }
    }

    public BaseActivity getBaseActivity() {
        // Unchecked cast: returns null while detached and throws ClassCastException if the host
        // activity is not a BaseActivity.
        return (BaseActivity) getActivity();
    }

    public boolean consumesBackPress() {
        return false;
    }

    protected void showMessage(@StringRes int title, @StringRes int message) {
        // Both resources are resolved before building, and no OK callback is passed, so pressing
        // OK runs nothing beyond the dialog's own handling.
        showAlert(getString(title), getString(message), null);
    }

    protected void showAlert(String title, String message, MaterialDialog.SingleButtonCallback onOk) {
        MaterialDialog.Builder builder = ThemedDialog.builder(getContext())
                .title(title)
                .content(message)
                .positiveText(R.string.ok);
        if (onOk != null) {
            builder.onPositive(onOk);
        }
        builder.show();
    }

    protected void showConfirmation(@StringRes int title, @StringRes int message, String positive, String negative,
                                    MaterialDialog.ButtonCallback callback) {
        showChoiceDialog(getString(title), getString(message), positive, negative, true, callback);
    }

    /** A null positive text leaves out the positive button. */
    protected void showChoiceDialog(String title, String message, String positive, String negative, boolean cancelable,
                                    MaterialDialog.ButtonCallback callback) {
        MaterialDialog.Builder builder = ThemedDialog.builder(getContext())
                .title(title)
                .content(message)
                .negativeText(negative)
                .cancelable(cancelable)
                .callback(callback);
        if (positive != null) {
            builder.positiveText(positive);
        }
        builder.show();
    }

    /** Replaces this screen with a new one in the same container; Back returns here. */
    protected void navigateTo(Class<? extends Fragment> screen, Bundle args) {
        navigateToWithTitle(screen, args, null, null);
    }

    protected void navigateToWithTitle(Class<? extends Fragment> screen, Bundle args, String backStackName, String title) {
        // Given args are used as they are, so their container id (not this screen's) is what the
        // new screen later reports from getContainerId, and the title is written into the caller's
        // Bundle.
        Bundle arguments = args != null ? args : buildArguments(getContainerId());
        if (title != null) {
            arguments.putString(ARG_TITLE, title);
        }
        // Going through the manager's FragmentFactory with the class name uses the same creation
        // path the framework uses when it recreates the screen.
        Fragment fragment = getParentFragmentManager().getFragmentFactory()
                .instantiate(requireContext().getClassLoader(), screen.getName());
        fragment.setArguments(arguments);
        // The replace targets this screen's container whatever id is in args; addToBackStack
        // accepts the null name that navigateTo passes.
        getParentFragmentManager().beginTransaction()
                .replace(getContainerId(), fragment)
                .addToBackStack(backStackName)
                .commit();
    }

    protected void openScreen(Class<? extends Fragment> screen) {
        // Same result as navigateTo with null args, since both end up with fresh arguments holding
        // this screen's container id.
        navigateTo(screen, buildArguments(getContainerId()));
    }
}
