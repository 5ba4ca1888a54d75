/*
 * Keeps the user's state in memory for the life of the object graph. Every field is public, so
 * callers can write the fields directly as well as through the setters, which assign without
 * checks. updateDetails replaces the whole profile block in one call. onLoggedIn sets a login flag
 * that is separate from guestMode.
 */
package com.garrevio.whitelabel.models.cache;

import com.garrevio.whitelabel.logic.usecases.JBillingDetails;
import com.garrevio.whitelabel.logic.usecases.JMember;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The user of this app: credentials, member record, profile details and location.
 */
@Singleton
public class UserDetailsCache {

    public String email;
    public String password;
    public String fbToken;
    public JMember member;
    public JBillingDetails billingDetails;
    public String firstName;
    public String lastName;
    public String addressLine1;
    public String addressLine2;
    public String town;
    public String postcode;
    public String country;
    public String telephone;
    public boolean marketingOptIn;
    public String dob;
    /**
     * Primitives read 0.0 until set, so an unset location looks like 0, 0 rather than absent.
     */
    public double latitude;
    public double longitude;
    /**
     * An Integer so it can be null, unlike the primitive fields that default to 0 or false.
     */
    public Integer deliveryAddressId;
    public int segment;
    /**
     * Starts true; onLoggedIn leaves it alone, so only setGuestMode or a direct write changes it.
     */
    public boolean guestMode = true;
    public boolean inviteCodeUsed;
    public String inviteVerificationStatus;
    public boolean inviteVerificationUnseen;
    public String passwordResetCode;
    public String registerId;
    public boolean orderPlacedPreviously;
    /**
     * Private and never reset here: once onLoggedIn runs, isLoggedIn stays true for this instance.
     */
    private boolean loggedIn;

    @Inject
    public UserDetailsCache() {
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void onLoggedIn() {
        loggedIn = true;
    }

    /**
     * Overwrites every profile field, even with null arguments; nothing is merged with the old
     * values.
     */
    public void updateDetails(String firstName, String lastName, String addressLine1, String addressLine2, String town,
                              String postcode, String country, String telephone, boolean marketingOptIn, String dob,
                              Boolean clearDob) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.town = town;
        this.postcode = postcode;
        this.country = country;
        this.telephone = telephone;
        this.marketingOptIn = marketingOptIn;
        // Only Boolean.TRUE clears the birth date. A null or FALSE clearDob stores the dob
        // argument as given, so a null clearDob is not an error.
        this.dob = Boolean.TRUE.equals(clearDob) ? null : dob;
    }

    public void setInviteCodeUsed(boolean inviteCodeUsed) {
        this.inviteCodeUsed = inviteCodeUsed;
    }

    public void setInviteVerificationStatus(String status, boolean unseen) {
        this.inviteVerificationStatus = status;
        this.inviteVerificationUnseen = unseen;
    }

    public boolean hasOrderPlacedPreviously() {
        return orderPlacedPreviously;
    }

    public void setDeliveryAddressId(Integer deliveryAddressId) {
        this.deliveryAddressId = deliveryAddressId;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getRegisterId() {
        return registerId;
    }

    public void saveCredentials(String email, String password, String fbToken) {
        this.email = email;
        this.password = password;
        this.fbToken = fbToken;
    }

    public void setBillingDetails(JBillingDetails billingDetails) {
        this.billingDetails = billingDetails;
    }

    public void setMember(JMember member) {
        this.member = member;
    }

    public void setSegment(int segment) {
        this.segment = segment;
    }

    public void setGuestMode(boolean guestMode) {
        this.guestMode = guestMode;
    }

    public void setPasswordResetCode(String passwordResetCode) {
        this.passwordResetCode = passwordResetCode;
    }
}
