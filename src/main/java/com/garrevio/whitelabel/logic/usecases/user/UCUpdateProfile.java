/*
 * Sends the user's edited profile to the server and, if the server accepts it, copies the same
 * values into the local user-details cache. requestRaw puts the session token on the request,
 * fetches a nonce, and then posts the update. The reply becomes true only when the server reports
 * success. On failure it picks an alert title and body from the server's message code, shows them
 * through the context stack and returns false. The caller's Request object is changed in place,
 * because its token and nonce fields are overwritten before sending.
 */
package com.garrevio.whitelabel.logic.usecases.user;

import com.google.gson.annotations.SerializedName;
import com.garrevio.whitelabel.WhitelabelApp;
import com.garrevio.whitelabel.alerts.AlertMessage;
import com.garrevio.whitelabel.di.AppComponent;
import com.garrevio.whitelabel.logic.BaseResponse;
import com.garrevio.whitelabel.logic.BaseResult;
import com.garrevio.whitelabel.logic.usecases.UseCase;
import com.garrevio.whitelabel.logic.usecases.UseCaseDependencies;
import com.garrevio.whitelabel.models.cache.UserDetailsCache;

import javax.inject.Inject;

import rx.Single;
import uk.co.hungrrr.redcloakfishbar.R;

public final class UCUpdateProfile extends UseCase<UCUpdateProfile.Request, Boolean>
{
    public static final String MESSAGE_USER_UPDATED = "user updated";

    /**
     * Used only to look up string resources for the failure alerts.
     */
    @Inject
    WhitelabelApp app;

    @Inject
    UserDetailsCache userDetailsCache;

    public UCUpdateProfile(UseCaseDependencies dep)
    {
        super(dep, "updateProfile.json");

        // The @Inject fields stay null until this call runs, so it has to stay in the constructor
        // before requestRaw is used.
        AppComponent.get().inject(this);
    }

    @Override
    public Single<Boolean> requestRaw(Request request)
    {
        // Any token the caller set is replaced with the current session's token.
        request.sessionToken = this.sessionLazy.get().getToken();

        // The update is chained with flatMap, so it is posted only after the nonce call succeeds.
        // An error from either call reaches the subscriber as an error rather than as false.
        return this.api.getNonce(nonceUrl())
                .flatMap(response ->
                   {
                       request.nonce = response.result.nonce;

                       return this.api.updateProfile(runtimeUrl(), request);
                   }
                ).map(response ->
                    {
                        debugResponse(response);

                        // An outdated-app reply yields false before the session token is updated
                        // or any cache is touched.
                        if (weNeedNewerVersion(response))
                        {
                            return false;
                        }

                        // This runs for both success and failure replies, before status is read.
                        updateSessionToken(response);

                        if (response.result.status)
                        {
                            // The cache is filled from the request the app sent, not from the
                            // reply. clearDob is a boxed Boolean and may be null here.
                            this.userDetailsCache.updateDetails(request.firstName, request.lastName, request.addressLine1, request.addressLine2,
                                    request.town, request.postcode, request.country,
                                    request.telephone, request.marketing_opt_in,
                                    request.dob, request.clearDob);

                            // Any non-null code, even an empty string, marks the invite code as
                            // used.
                            if (request.inviteCode != null)
                            {
                                this.userDetailsCache.setInviteCodeUsed(true);
                            }

                            String inviteVerificationStatus = response.result.inviteVerificationStatus;
                            // An empty status string is treated like a missing one and leaves the
                            // cached status unchanged.
                            if (inviteVerificationStatus != null && !inviteVerificationStatus.isEmpty())
                            {
                                this.userDetailsCache.setInviteVerificationStatus(inviteVerificationStatus, true);
                            }

                            return true;
                        }
                        else
                        {
                            String message = response.result.message;
                            // With no message code, no alert is shown and the caller only receives
                            // false.
                            if (message != null)
                            {
                                String headerMessage = null;
                                String bodyMessage = null;
                                // Codes are compared exactly and case-sensitively. For example,
                                // "INVALIDEMAIL" picks the invalid-email strings, while
                                // "invalidemail" falls through to the detail-text or general
                                // branches.
                                if ("USEREXISTS".equals(message))
                                {
                                    headerMessage = this.app.getString(R.string.user_details_dialog_user_exists_title);
                                    bodyMessage = this.app.getString(R.string.user_details_dialog_user_exists_body);
                                }
                                else if ("INVALIDEMAIL".equals(message))
                                {
                                    headerMessage = this.app.getString(R.string.user_details_dialog_invalid_email_title);
                                    bodyMessage = this.app.getString(R.string.user_details_dialog_invalid_email_body);
                                }
                                else if ("INVALIDPASSWORD".equals(message))
                                {
                                    headerMessage = this.app.getString(R.string.forgot_password_error_invalid_password_title);

                                    // The server's detail text is preferred. For example, message
                                    // "INVALIDPASSWORD" with an empty message_detail ends with the
                                    // stock invalid-password body.
                                    bodyMessage = response.result.messageDetail;
                                    if (bodyMessage == null || bodyMessage.isEmpty())
                                    {
                                        bodyMessage = this.app.getString(R.string.forgot_password_error_invalid_password_body);
                                    }
                                }
                                else if (response.result.messageDetail != null && !response.result.messageDetail.isEmpty())
                                {
                                    // An unrecognised code that carries detail text shows that
                                    // text under the generic saving-error title.
                                    headerMessage = this.app.getString(R.string.error_saving);
                                    bodyMessage = response.result.messageDetail;
                                }
                                else
                                {
                                    // An unrecognised code with no detail text takes both title
                                    // and body from the general error strings.
                                    headerMessage = this.app.getString(R.string.error_general_header);
                                    bodyMessage = this.app.getString(R.string.error_general_body);
                                }

                                if (headerMessage != null)
                                {
                                    this.contextStack.showAlert(AlertMessage.fromText(headerMessage, bodyMessage));
                                }
                            }

                            // Returned whether or not an alert was shown.
                            return false;
                        }
                    }
                );
    }

    /**
     * Payload posted to the update endpoint. sessionToken and nonce are set by requestRaw, and the
     * other fields by the caller.
     */
    public static final class Request
    {
        public String sessionToken;
        public String nonce;
        public String firstName;
        public String lastName;
        public String addressLine1;
        public String addressLine2;
        public String town;
        public String postcode;
        public String country;
        public String telephone;
        public boolean marketing_opt_in;
        public String dob;
        public String inviteCode;
        /**
         * Sent with the update but not written to the cache on success.
         */
        public String password;
        /**
         * Boxed so it can be left null; it is passed straight to the cache update together with
         * dob.
         */
        public Boolean clearDob;
    }

    public static final class Response extends BaseResponse
    {
        public Result result;

        public static final class Result extends BaseResult
        {
            /**
             * Stored in the cache only when it is non-empty on a successful reply.
             */
            public String inviteVerificationStatus;
            /**
             * Gson maps the JSON key message_detail onto this field.
             */
            @SerializedName("message_detail")
            public String messageDetail;
        }
    }
}
