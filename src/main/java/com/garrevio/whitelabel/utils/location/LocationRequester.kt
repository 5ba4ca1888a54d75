/*
 * Asks for one location and reports through the callback. The constructor either starts at once,
 * or parks itself in the static pending slot and requests the permission. The host must pass the
 * answer to onPermissionResult, which resumes or fails the parked request. start prefers GPS's
 * last known fix; otherwise it listens for updates with a timeout.
 */
package com.garrevio.whitelabel.utils.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.garrevio.whitelabel.activities.BaseActivity
import com.garrevio.whitelabel.fragments.permission.PermissionPresenter

/**
 * One GPS fix from LocationManager, reported to the callback; it starts on construction. Without
 * the location permission it asks first and goes on with the answer (a refusal is an error).
 */
class LocationRequester(activity: BaseActivity, private val callback: LocationCallback) : LocationListener {

    private val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var done = false

    init {
        if (ContextCompat.checkSelfPermission(activity, PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            start()
        } else {
            // The slot holds one request. A second construction before the answer replaces the
            // first, which then gets no callback.
            pending = this
            ActivityCompat.requestPermissions(activity, arrayOf(PERMISSION), PermissionPresenter.REQUEST_LOCATION)
        }
    }

    @SuppressLint("MissingPermission")
    private fun start() {
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            callback.onGpsUnavailable()
            return
        }
        val last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        // A last known fix is reported at once, however old, and no updates are registered.
        if (last != null) {
            callback.onLocationFound(last)
            return
        }
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, this, Looper.getMainLooper())
        // Both this timeout and onLocationChanged set done before reporting, so only the first
        // reaches the callback. A fix at 5 s wins, and the 20 s timeout then does nothing.
        Handler(Looper.getMainLooper()).postDelayed({
            if (!done) {
                done = true
                manager.removeUpdates(this)
                callback.onLocationTimeout()
            }
        }, TIMEOUT_MS)
    }

    override fun onLocationChanged(location: Location) {
        if (done) return
        done = true
        manager.removeUpdates(this)
        callback.onLocationFound(location)
    }

    companion object {
        private const val PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION
        private const val TIMEOUT_MS = 20_000L
        private var pending: LocationRequester? = null

        @JvmStatic
        fun onPermissionResult(granted: Boolean) {
            // Clearing the slot first means a repeated result is ignored.
            val requester = pending ?: return
            pending = null
            if (granted) requester.start() else requester.callback.onLocationError()
        }
    }
}
