package com.garrevio.whitelabel.models.appstyle;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The business's colours, keyed by slot; a slot the business lacks gives null.
 */
@Singleton
public class AppStyle {

    /**
     * UCStartup only adds or overwrites slots here; it never removes one.
     */
    public final Map<Integer, AppStyleColor> colors = new HashMap<>();

    @Inject
    public AppStyle() {
    }
}
