package com.garrevio.whitelabel.utils.location

import android.location.Location

/**
 * The outcome of one LocationRequester request.
 */
interface LocationCallback {
    fun onLocationFound(location: Location)
    fun onLocationError()
    fun onLocationTimeout()
    /**
     * Called when the GPS provider is switched off.
     */
    fun onGpsUnavailable()
}
