/*
 * Runs the start screen. onCreate injects dependencies, may play a splash animation and builds the
 * presenters, then passes startupPresenter three callbacks: one builds the page flow, one takes
 * the start result, one shows the app update dialog. setupFlow inflates the flow layout into
 * flContent and fills a shared view pager and adapter with fragments chosen by the business's
 * interface type; a go-back control pops in on any page after the first. The public navigation
 * methods append pages to that adapter and move the pager, and they do nothing to the pager until
 * setupFlow has assigned it. The back button is held by a minimum-version check.
 */
package com.garrevio.whitelabel.activities.startactivity;

import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import javax.inject.Inject;

import com.garrevio.whitelabel.AppConfig;
import com.garrevio.whitelabel.Navigator;
import com.garrevio.whitelabel.activities.BaseActivity;
import com.garrevio.whitelabel.activities.brewdog_flow.fragments.FlowPagerAdapter;
import com.garrevio.whitelabel.activities.startactivity.order.OrderMethodFragment;
import com.garrevio.whitelabel.activities.startactivity.flow.postcodesearch.PostcodeSearchFragment;
import com.garrevio.whitelabel.activities.startactivity.storelist.StoreListFragment;
import com.garrevio.whitelabel.di.AppComponent;
import com.garrevio.whitelabel.fragments.DialogHostFragment;
import com.garrevio.whitelabel.fragments.appupdate.AppUpdateFragment;
import com.garrevio.whitelabel.fragments.autocompleteplaces.AutocompletePlacesPresenter;
import com.garrevio.whitelabel.fragments.deeplink.DeepLinkAction;
import com.garrevio.whitelabel.fragments.deeplink.DeepLinkController;
import com.garrevio.whitelabel.fragments.deeplink.DeepLinkDialog;
import com.garrevio.whitelabel.fragments.refer.ReferPresenter;
import com.garrevio.whitelabel.fragments.permission.PermissionPresenter;
import com.garrevio.whitelabel.fragments.storereview.StoreReviewAction;
import com.garrevio.whitelabel.fragments.storereview.StoreReviewDialog;
import com.garrevio.whitelabel.fragments.storereview.StoreReviewPresenter;
import com.garrevio.whitelabel.fragments.storepicker.StorePickerFragment;
import com.garrevio.whitelabel.models.appstyle.AppStyle;
import com.garrevio.whitelabel.models.appstyle.AppStyleColor;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.business.Store;
import com.garrevio.whitelabel.models.cache.StoreCache;
import com.garrevio.whitelabel.models.cache.UserDetailsCache;
import com.garrevio.whitelabel.views.ViewPagerAppInterfaces;

import uk.co.hungrrr.redcloakfishbar.R;

/**
 * The two dialog callbacks are only forwarded, to the deep link controller and to the store review
 * presenter.
 */
public final class StartActivity extends BaseActivity implements DeepLinkDialog.Callback, StoreReviewDialog.Callback {

    /**
     * setTransitionsEnabled changes this only when it is non-null.
     */
    private LayoutTransition layoutTransition;

    @Inject
    Navigator navigator;

    @Inject
    AppConfig appConfig;

    @Inject
    BusinessProfile businessProfile;

    @Inject
    UserDetailsCache userDetailsCache;

    @Inject
    StoreCache storeCache;

    @Inject
    DialogHostFragment dialogHost;


    @Inject
    AppStyle appStyle;


    /**
     * Null until setupFlow runs, which is why the page-change methods check it.
     */
    ViewPagerAppInterfaces viewPager;

    /**
     * Created on the first setupFlow and then reused, so every page added later lands in the same
     * adapter.
     */
    FlowPagerAdapter flowAdapter;

    private StartupPresenter startupPresenter;

    private UserActionPresenter userActionPresenter;

    private LocationFinderPresenter locationFinderPresenter;

    private StoresResultsPresenter storesResultsPresenter;

    private HelperPresenter helperPresenter;

    private DeepLinkController deepLinkController;

    private ReferPresenter referPresenter;

    private PermissionPresenter permissionPresenter;

    private StoreReviewPresenter storeReviewPresenter;

    private AutocompletePlacesPresenter autocompletePlacesPresenter;

    private FrameLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Injection has to come first, because appConfig is read a few lines below and the
        // presenters are built after it.
        AppComponent.get().inject(this);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        setContentView(R.layout.activity_start);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        // this start mode opens with the animated splash screen
        if (appConfig.startMode == 1103) {
            playSplashAnimation();
        }

        View rootView = findViewById(R.id.rootView);
        contentLayout = findViewById(R.id.flContent);

        // Order matters here: storesResultsPresenter must exist before the method reference on the
        // deep link line is taken, because Java evaluates the receiver of a bound method reference
        // at once and throws on null. locationFinderPresenter must likewise exist before
        // autocompletePlacesPresenter.bind.
        startupPresenter = new StartupPresenter(this);
        userActionPresenter = new UserActionPresenter(this);
        locationFinderPresenter = new LocationFinderPresenter(this);
        storesResultsPresenter = new StoresResultsPresenter(this);
        helperPresenter = new HelperPresenter(this);
        deepLinkController = new DeepLinkController(false, storesResultsPresenter::showStoreDetails, null, null, null);
        referPresenter = new ReferPresenter(this);
        // Permission results go to the same onStartResult handler that startupPresenter uses.
        permissionPresenter = new PermissionPresenter(this, this::onStartResult);
        storeReviewPresenter = new StoreReviewPresenter(this);
        autocompletePlacesPresenter = new AutocompletePlacesPresenter(this);

        // The callbacks are handed over before init receives the intent, the root view and the
        // background and progress bar ids at the end of onCreate.
        startupPresenter.start(this::setupFlow, this::onStartResult, this::showAppUpdate);
        userActionPresenter.init();
        helperPresenter.init();
        autocompletePlacesPresenter.bind(this::setTransitionsEnabled, locationFinderPresenter::onLocationRequested);

        startupPresenter.init(getIntent(), rootView, R.id.businessBackground, R.id.pbStartup);
    }

    /**
     * On success the stores are shown. On failure the activity finishes and starts a fresh
     * StartActivity with CLEAR_TOP, which also plays the fade set in finish. A null Boolean would
     * throw when it is unboxed.
     */
    private void onStartResult(Boolean success) {
        if (success) {
            storesResultsPresenter.showStores();
        } else {
            finish();
            Intent newIntent = new Intent(this, StartActivity.class);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(newIntent);
        }
    }

    private void playSplashAnimation() {
        // The splash plays only when the intent's FRESH extra is true or missing, because the
        // default passed here is true.
        if (!getIntent().getBooleanExtra("FRESH", true)) return;
        final ConstraintLayout clSplash = findViewById(R.id.clSplash);
        ImageView ivJo = findViewById(R.id.ivJo);
        ImageView ivOrderWith = findViewById(R.id.ivOrderWith);

        clSplash.setVisibility(View.VISIBLE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The image starts half a screen above its place. With a height of 1921 px, the integer
        // division gives 960, so the move runs from -960 to 0.
        int height = displayMetrics.heightPixels;

        ivOrderWith.setAlpha(0);
        // A one-element array lets the update lambda change the counter, since a captured local
        // must be effectively final.
        final float[] opacity =  {0};
        ValueAnimator valueAnimatorMove = ValueAnimator.ofFloat((height / 2) * -1, 0);
        valueAnimatorMove.setInterpolator(new androidx.interpolator.view.animation.LinearOutSlowInInterpolator());
        valueAnimatorMove.setDuration(3500);
        valueAnimatorMove.addUpdateListener(moveAnimator -> StartActivity.updateJoTranslation(ivJo, opacity, ivOrderWith, moveAnimator));

        ValueAnimator valueAnimatorScale = ValueAnimator.ofFloat(1.0f, 0.0f);
        valueAnimatorScale.setInterpolator(new LinearInterpolator());
        valueAnimatorScale.setDuration(222);
        valueAnimatorScale.addUpdateListener(scaleAnimator -> StartActivity.scaleViews(ivOrderWith, ivJo, scaleAnimator));

        ValueAnimator valueAnimatorFade = ValueAnimator.ofFloat(1.0f, 0.0f);
        valueAnimatorFade.setInterpolator(new LinearInterpolator());
        valueAnimatorFade.setDuration(111);
        valueAnimatorFade.addUpdateListener(alphaAnimator -> StartActivity.fadeLayout(clSplash, alphaAnimator));

        AnimatorSet animatorSet = new AnimatorSet();
        // Played one after another: a 3500 ms drop-in, a 222 ms shrink to nothing and a 111 ms
        // fade of the whole splash layout, about 3.8 s in all.
        animatorSet.playSequentially(valueAnimatorMove, valueAnimatorScale, valueAnimatorFade);
        animatorSet.start();
    }

    /**
     * The second image's alpha goes up by 0.05 per animation frame, not per unit of time. It stops
     * being set once the counter reaches 1, after about twenty frames, so on a fast display it is
     * fully shown early in the 3.5 s move.
     */
    private static void updateJoTranslation(ImageView ivJo, float[] opacity, ImageView ivOrderWith, ValueAnimator moveAnimator) {
        float animatedValue = (float) moveAnimator.getAnimatedValue();
        ivJo.setTranslationY(animatedValue);

        if (opacity[0] < 1) {
            ivOrderWith.setAlpha(opacity[0]);
        }
        opacity[0] = opacity[0] + 0.05f;
    }

    /**
     * Both images share one value, so they shrink from full size to zero together.
     */
    private static void scaleViews(ImageView ivOrderWith, ImageView ivJo, ValueAnimator scaleAnimator) {
        float animatedValue = (float) scaleAnimator.getAnimatedValue();
        ivOrderWith.setScaleX(animatedValue);
        ivOrderWith.setScaleY(animatedValue);
        ivJo.setScaleX(animatedValue);
        ivJo.setScaleY(animatedValue);
    }

    /**
     * Fades the whole splash container, which hides the two images with it.
     */
    private static void fadeLayout(ConstraintLayout clSplash, ValueAnimator alphaAnimator) {
        float animatedValue = (float) alphaAnimator.getAnimatedValue();
        clSplash.setAlpha(animatedValue);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every presenter gets the resumeScope inherited from BaseActivity. The deep link
        // controller gets an extra true, and the permission and store review presenters are not
        // resumed here.
        startupPresenter.onResume(resumeScope);
        userActionPresenter.onResume(resumeScope);
        locationFinderPresenter.onResume(resumeScope);
        helperPresenter.onResume(resumeScope);
        deepLinkController.onResume(resumeScope, true);

        referPresenter.onResume(resumeScope);
    }


    private void setupFlow() {
        // The view is inflated without attaching and then added explicitly, so flContent gets
        // exactly one copy.
        View content = LayoutInflater
                .from(this)
                .inflate(R.layout.activity_start_f2_constraint, contentLayout, false);
        contentLayout.addView(content);

        helperPresenter.bind(contentLayout);
        startupPresenter.setSplashVisible(true);
        startupPresenter.showContent();

        // The buttons are bound against contentLayout, which now holds the inflated flow layout,
        // so both ids must be in that layout.
        userActionPresenter.bindButtons(contentLayout, R.id.btnUserAction, R.id.btnLogin);

        // Business 766 turns the login text grey.
        if (businessProfile.businessId == 766) {
            Button btnLogin = content.findViewById(R.id.btnLogin);
            int professionalGrey = Color.parseColor("#5d5d5d");
            btnLogin.setTextColor(professionalGrey);
        }

        userActionPresenter.showButtons();

        // A second setupFlow reuses the old adapter and adds another set of pages to it.
        if (flowAdapter == null) {
            flowAdapter = new FlowPagerAdapter(getSupportFragmentManager());
        }

        viewPager = contentLayout.findViewById(R.id.vp2Container);
        // Turning clipping off lets pages and their animations draw past the pager's bounds.
        viewPager.setClipChildren(false);
        viewPager.setClipToPadding(false);
        viewPager.setAdapter(flowAdapter);

        // POSTCODE_SEARCH and STORE_LIST each add one page, while ORDER_METHOD adds two tagged
        // "f1" and "f2". Any other type adds no page here.
        switch (businessProfile.appInterfaceType) {
            case POSTCODE_SEARCH:
                PostcodeSearchFragment postcodeSearchFlowFragment = new PostcodeSearchFragment();
                flowAdapter.addFragment(postcodeSearchFlowFragment, "postcodeSearchFlowFragment");
                break;
            case STORE_LIST:
                StoreListFragment storeListFlowFragment = new StoreListFragment();
                flowAdapter.addFragment(storeListFlowFragment, "storeListFlowFragment");
                break;
            case ORDER_METHOD:
                OrderMethodFragment orderMethodFlowFragment = new OrderMethodFragment();
                PostcodeSearchFragment postcodeSearchFragment = new PostcodeSearchFragment();
                flowAdapter.addFragment(orderMethodFlowFragment, "f1");
                flowAdapter.addFragment(postcodeSearchFragment, "f2");
                break;
        }

        // The adapter is set again after the pages are added, so the pager is handed the adapter
        // with its new items.
        viewPager.setAdapter(flowAdapter);

        setupGoBack(content.findViewById(R.id.llGoBackContainer), content.findViewById(R.id.ivGoBack), content.findViewById(R.id.tvGoBack));
    }

    /**
     * The control starts scaled to zero, so it is hidden on the first page until a later page is
     * selected.
     */
    private void setupGoBack(View goBack, ImageView ivGoBack, TextView tvGoBack) {
        goBack.setScaleX(0);
        goBack.setScaleY(0);

        // Icon and text both take entry 2 of appStyle.colors.
        AppStyleColor color = appStyle.colors.get(2);
        ivGoBack.setColorFilter(color.value);
        tvGoBack.setTextColor(color.value);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Every selection past page 0 replays the 0-to-1 pop, even when the control is
                // already shown, for example when moving from page 1 to page 2. Returning to page
                // 0 plays 1 to 0.
                if (position != 0) {
                    animateView(goBack, 0f, 1f);

                    // A postcode search page is told when it becomes the selected page, whichever
                    // position it holds.
                    if (flowAdapter.getItem(position) instanceof PostcodeSearchFragment) {
                        ((PostcodeSearchFragment) flowAdapter.getItem(position)).onPageShown();
                    }
                } else {
                    animateView(goBack, 1f, 0f);
                }
            }

            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override public void onPageScrollStateChanged(int state) {}
        });

        goBack.setOnClickListener(this::onGoBackClicked);
    }

    private void onGoBackClicked(View view) {
        goToPreviousPage();
    }

    /**
     * The overshoot interpolator carries the value briefly past its end before settling, and the
     * value drives both scale and alpha.
     */
    private void animateView(View view, float... value) {
        ValueAnimator va = ValueAnimator.ofFloat(value);
        va.setInterpolator(new OvershootInterpolator());
        va.setDuration(222);
        va.addUpdateListener(update -> StartActivity.applyAnimatedScale(view, update));
        va.start();
    }

    private static void applyAnimatedScale(View view, ValueAnimator update) {
        Float animValue = (Float) update.getAnimatedValue();
        view.setScaleX(animValue);
        view.setScaleY(animValue);
        view.setAlpha(animValue);
    }


    /**
     * setupFlow adds its pages under "f1", "f2", "postcodeSearchFlowFragment" or
     * "storeListFlowFragment", never under this tag, so the first call here always creates a new
     * fragment. The store is set before the fragment goes into the adapter, and then the pager
     * moves forward.
     */
    public void onOrderMethodSelected(Store store) {
        // Looked up under the tag it is added with, so a later pick reuses the same page.
        OrderMethodFragment orderMethodFragment = flowAdapter.findFragment("orderMethodFlowFragment");
        if (orderMethodFragment == null) {
            orderMethodFragment = new OrderMethodFragment();
        }
        orderMethodFragment.setSelectedStore(store);
        flowAdapter.addFragment(orderMethodFragment, "orderMethodFlowFragment");
        goToNextPage();
    }

    /**
     * Each call builds a new fragment, adds it under the same tag and moves forward one page.
     */
    public void showPostcodeSearch() {
        PostcodeSearchFragment postcodeSearchFlowFragment = new PostcodeSearchFragment();
        flowAdapter.addFragment(postcodeSearchFlowFragment, "postcodeSearchFlowFragment");
        goToNextPage();
    }

    /**
     * The main screen opens only when the picker reports a pick, and a dismissal does nothing.
     */
    public void showStorePicker() {
        new StorePickerFragment().showPicker((store, picked) -> {
            if (picked) {
                StoresResultsPresenter.openMain(this);
            }
        }, getSupportFragmentManager());
    }

    /**
     * Delivery options are the postcode search page.
     */
    public void showDeliveryOptions() {
        showPostcodeSearch();
    }


    /**
     * Only moves one page forward from the current item. Before setupFlow the pager is null and
     * nothing happens.
     */
    public void goToNextPage() {
        if (viewPager != null) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    /**
     * On page 0 or before setupFlow this does nothing.
     */
    public void goToPreviousPage() {
        if (viewPager != null && viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    /**
     * Passed to the autocomplete presenter in onCreate, which turns the DISAPPEARING layout
     * transition on and off through it.
     */
    private void setTransitionsEnabled(boolean newState) {
        if (layoutTransition != null) {
            if (newState) {
                // Nothing happens while layoutTransition is null.
                layoutTransition.enableTransitionType(LayoutTransition.DISAPPEARING);
            } else {
                layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
            }
        }
    }

    @Override
    public void onDeepLinkAction(DeepLinkAction action) {
        deepLinkController.handle(this, action);
    }

    @Override
    public void onStoreReviewAction(StoreReviewAction action) {
        storeReviewPresenter.handle(action);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        // The base class handles the result before the permission presenter, which may call
        // onStartResult.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showAppUpdate() {
        AppUpdateFragment.newInstance(-1)
                .show(getSupportFragmentManager());
    }

    /**
     * Example: with minAppVersion "120", APP_VERSION 118 and allowBackOnUpdate false, back is
     * ignored. With APP_VERSION 120, back works.
     */
    @Override
    public void onBackPressed() {
        // Back is blocked only when an update is needed and the business does not allow back on
        // update; in every other case it works as normal.
        if (!needsUpdate() || businessProfile.allowBackOnUpdate) {
            super.onBackPressed();
        }
    }

    /**
     * Example: "abc" makes parseInt throw NumberFormatException, so the catch returns false, and
     * "" returns false before any parse.
     */
    private boolean needsUpdate() {
        try {
            // A null, empty or non-numeric minimum version means no update; a number above the
            // app's version means one is needed.
            return businessProfile.minAppVersion != null && !businessProfile.minAppVersion.isEmpty()
                    && AppConfig.APP_VERSION < Integer.parseInt(businessProfile.minAppVersion);
        } catch (Exception e) {
            // an unparsable minimum version never requires an update
            return false;
        }
    }

    @Override
    public void finish() {
        // The fade pair is applied on every finish, including the restart in onStartResult,
        // matching the fade used on create.
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
