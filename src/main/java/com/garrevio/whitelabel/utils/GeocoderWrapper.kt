package com.garrevio.whitelabel.utils

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Android's Geocoder for the app's one use: the addresses at a location. Blocking, so call it off
 * the main thread.
 */
@Singleton
class GeocoderWrapper @Inject constructor(context: Context) {

    val geocoder = Geocoder(context)

    /**
     * Asks for at most one address, and the result may be empty or null. The suppression is there
     * because this blocking overload is deprecated.
     */
    @Suppress("DEPRECATION")
    fun getFromLocation(location: Location): List<Address>? =
        geocoder.getFromLocation(location.latitude, location.longitude, 1)
}
