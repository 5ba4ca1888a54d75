package com.garrevio.whitelabel.models.business;

import org.joda.time.DateTime;

/**
 * The hours in which a store may sell restricted items.
 */
public class SaleSegment {

    public DateTime startTime;
    public DateTime endTime;
}
