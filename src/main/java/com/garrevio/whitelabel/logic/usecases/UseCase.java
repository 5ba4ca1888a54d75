/*
 * Base of each server call. A subclass names its endpoint and builds the request in requestRaw;
 * requestAsync wraps that in an AsyncRequest whose subscribe picks the threads and turns failures
 * into alerts. Helpers build the endpoint address, log requests and answers as JSON, check the
 * server's minimum app version and keep the session token current.
 */
package com.garrevio.whitelabel.logic.usecases;

import android.content.Context;

import com.garrevio.whitelabel.AppConfig;
import com.garrevio.whitelabel.ContextStack;
import com.garrevio.whitelabel.alerts.AlertMessage;
import com.garrevio.whitelabel.logic.Api;
import com.garrevio.whitelabel.logic.BaseResponse;
import com.garrevio.whitelabel.models.Session;
import com.google.gson.Gson;

import dagger.Lazy;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import timber.log.Timber;

/**
 * One server call of the app: requestRaw builds it, requestAsync runs it off the main thread and
 * hands the result back on it.
 */
public abstract class UseCase<P, R> {

    /**
     * One shared Gson, used only for debug logging.
     */
    private static final Gson GSON = new Gson();

    protected final Api api;
    protected final Lazy<Session> sessionLazy;
    protected final AppConfig constants;
    protected final ContextStack contextStack;
    protected final Context context;
    private final String endpoint;

    protected UseCase(UseCaseDependencies dependencies, String endpoint) {
        this.api = dependencies.api;
        this.sessionLazy = dependencies.sessionLazy;
        this.constants = dependencies.constants;
        this.contextStack = dependencies.contextStack;
        this.context = dependencies.context;
        this.endpoint = endpoint;
    }

    public abstract Single<R> requestRaw(P parameter);

    public AsyncRequest<R> requestAsync(P parameter) {
        // defer postpones requestRaw until subscribe, so the session token and other state are
        // read then, and each subscribe builds a fresh request.
        return new AsyncRequest<>(this, Single.defer(() -> requestRaw(parameter)));
    }

    protected String runtimeUrl() {
        // The endpoint name is appended with no separator, so baseUrl must end where a file name
        // can follow, for example with a trailing slash.
        return constants.baseUrl + endpoint;
    }

    protected String nonceUrl() {
        return constants.baseUrl + "getNonce.json";
    }

    protected void debugRequest(Object request) {
        Timber.d("%s request %s", endpoint, GSON.toJson(request));
    }

    protected void debugResponse(Object response) {
        Timber.d("%s response %s", endpoint, GSON.toJson(response));
    }

    /** True, with an alert, when the server's minimum app version is above this app's. */
    protected boolean weNeedNewerVersion(BaseResponse response) {
        try {
            // With "12" from the server and an app version of 11 the alert shows and true is
            // returned; a missing value gives false, and a non-number is logged and gives false.
            if (response != null && response.minAppVersion != null
                    && Integer.parseInt(response.minAppVersion) > AppConfig.APP_VERSION) {
                contextStack.showAlert(AlertMessage.fromResources(uk.co.hungrrr.redcloakfishbar.R.string.update_required_title, uk.co.hungrrr.redcloakfishbar.R.string.update_required_body));
                return true;
            }
        } catch (NumberFormatException e) {
            Timber.e(e);
        }
        return false;
    }

    protected void updateSessionToken(BaseResponse response) {
        // A null or empty token in an answer leaves the stored one in place.
        if (response.sessionToken != null && !response.sessionToken.isEmpty()) {
            sessionLazy.get().setToken(response.sessionToken);
        }
    }

    /**
     * A call ready to run; subscribe starts it.
     */
    public static final class AsyncRequest<R> {

        private final UseCase<?, R> useCase;
        private final Single<R> single;

        AsyncRequest(UseCase<?, R> useCase, Single<R> single) {
            this.useCase = useCase;
            this.single = single;
        }

        /** On failure shows an alert when showError is set, then calls onError. */
        public Subscription subscribe(Action1<R> onSuccess, boolean showError, Action0 onError) {
            // subscribeOn runs the request, including the body of requestRaw, on an IO thread;
            // observeOn delivers success and failure on the main thread.
            return single.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(onSuccess, error -> {
                        Timber.e(error);
                        if (showError) {
                            // An ApiException shows the server's message under the general header;
                            // any other error shows the general text.
                            useCase.contextStack.showAlert(error instanceof ApiException
                                    ? AlertMessage.fromText(useCase.context.getString(uk.co.hungrrr.redcloakfishbar.R.string.error_general_header), error.getMessage())
                                    : AlertMessage.fromResources(uk.co.hungrrr.redcloakfishbar.R.string.error_general_header, uk.co.hungrrr.redcloakfishbar.R.string.error_general_body));
                        }
                        // Called after any alert whether or not showError is set, so callers can
                        // undo their progress in one place.
                        onError.call();
                    });
        }
    }
}
