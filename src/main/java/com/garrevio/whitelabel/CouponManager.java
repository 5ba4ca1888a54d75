package com.garrevio.whitelabel;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * How the coupon controls look: the styled remove button or the plain icon.
 */
@Singleton
public class CouponManager {

    /**
     * This is public and never set here, so it stays false unless another class assigns it.
     */
    public boolean styledRemoveButton;

    @Inject
    public CouponManager() {
    }

    public boolean useStyledRemoveButton() {
        return styledRemoveButton;
    }
}
