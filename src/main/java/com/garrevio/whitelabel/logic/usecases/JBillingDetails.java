package com.garrevio.whitelabel.logic.usecases;

/**
 * A member's billing address and contact details, as the server sends them.
 */
public class JBillingDetails {

    /**
     * Fields the answer leaves out stay null, so check each before use.
     */
    public String firstName;
    public String lastName;
    public String addressLine1;
    public String addressLine2;
    public String town;
    public String postcode;
    public String country;
    public String telephone;
}
