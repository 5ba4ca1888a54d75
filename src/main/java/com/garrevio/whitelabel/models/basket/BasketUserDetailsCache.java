/*
 * Keeps the email and billing details for the order in one singleton. setDetails replaces both
 * together, and clear sets both to null.
 */
package com.garrevio.whitelabel.models.basket;

import com.garrevio.whitelabel.logic.usecases.JBillingDetails;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The contact and billing details the basket is ordered under.
 */
@Singleton
public class BasketUserDetailsCache {

    public String email;
    public JBillingDetails billingDetails;

    @Inject
    public BasketUserDetailsCache() {
    }

    public void clear() {
        email = null;
        billingDetails = null;
    }

    public void setDetails(String email, JBillingDetails billingDetails) {
        this.email = email;
        this.billingDetails = billingDetails;
    }
}
