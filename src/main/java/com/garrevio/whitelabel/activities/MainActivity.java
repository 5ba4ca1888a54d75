package com.garrevio.whitelabel.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.garrevio.whitelabel.activities.startactivity.StartActivity;
import com.garrevio.whitelabel.di.AppComponent;
import com.garrevio.whitelabel.fragments.BaseFragment;
import com.garrevio.whitelabel.fragments.basket.BasketFragment;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketGet;

import javax.inject.Inject;

import uk.co.hungrrr.redcloakfishbar.R;

/**
 * Hosts the screens after a store is chosen, one at a time in its container; the basket comes
 * first unless {@link #EXTRA_FIRST_SCREEN} names another, and the server's basket is loaded on start.
 */
public class MainActivity extends BaseActivity {

    /** The class name of the screen to open first instead of the basket. */
    public static final String EXTRA_FIRST_SCREEN = "firstScreen";

    @Inject
    UCBasketGet basketGet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        AppComponent.get().inject(this);
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // screen, and adding again would stack a second one.
        if (savedInstanceState == null) {
            // This starts loading the server's basket. This screen ignores the result, and the
            // error handler does nothing.
            basketGet.requestAsync(null).subscribe(loaded -> {
            }, true, () -> {
            });
            String firstScreen = getIntent().getStringExtra(EXTRA_FIRST_SCREEN);
            Fragment first;
            if (firstScreen == null) {
                first = BasketFragment.newInstance(R.id.mainContainer);
            } else {
                // The extra must name a Fragment class with a public no-argument constructor, or
                // the factory throws.
                first = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), firstScreen);
                // The container id is passed as arguments, the same way BasketFragment.newInstance
                // receives it.
                first.setArguments(BaseFragment.buildArguments(R.id.mainContainer));
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.mainContainer, first)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        // Screens that are not a BaseFragment, or that do not consume the press, get the default
        // back behaviour.
        if (!(current instanceof BaseFragment) || !((BaseFragment) current).consumesBackPress()) {
            super.onBackPressed();
        }
    }

    /** Back to the start screen, leaving nothing behind. */
    public void onNavToStartTapped() {
        // CLEAR_TASK takes effect only together with NEW_TASK. The two flags empty the task before
        // the start screen opens.
        startActivity(new Intent(this, StartActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
