package com.garrevio.whitelabel.activities;

import androidx.appcompat.app.AppCompatActivity;

import com.garrevio.whitelabel.ContextStack;
import com.garrevio.whitelabel.di.AppComponent;

import rx.subscriptions.CompositeSubscription;

/**
 * Base of the app's activities: while resumed it is the activity in front, and resumeScope holds
 * what must stop when it pauses.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected CompositeSubscription resumeScope;

    private ContextStack contextStack;

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume gets a fresh scope, because a CompositeSubscription cannot take new
        // subscriptions once it is unsubscribed.
        resumeScope = new CompositeSubscription();
        contextStack = AppComponent.get().contextStack();
        contextStack.onResume(this);
    }

    @Override
    protected void onPause() {
        // The scope is stopped before leaving the context stack, so nothing tied to resume
        // outlives the pause.
        resumeScope.unsubscribe();
        contextStack.onPause(this);
        super.onPause();
    }
}
