package com.garrevio.whitelabel.logic.usecases;

import android.content.Context;

import com.garrevio.whitelabel.AppConfig;
import com.garrevio.whitelabel.ContextStack;
import com.garrevio.whitelabel.logic.Api;
import com.garrevio.whitelabel.models.Session;

import javax.inject.Inject;

import dagger.Lazy;

/**
 * What every use case needs: the server, the session, the app settings and the screen in front.
 */
public class UseCaseDependencies {

    /**
     * Package-private; the UseCase constructor copies each field, so a use case constructor takes
     * one argument for all five.
     */
    final Api api;
    final Lazy<Session> sessionLazy;
    final AppConfig constants;
    final ContextStack contextStack;
    final Context context;

    @Inject
    public UseCaseDependencies(Api api, Lazy<Session> sessionLazy, AppConfig constants, ContextStack contextStack, Context context) {
        this.api = api;
        this.sessionLazy = sessionLazy;
        this.constants = constants;
        this.contextStack = contextStack;
        this.context = context;
    }
}
