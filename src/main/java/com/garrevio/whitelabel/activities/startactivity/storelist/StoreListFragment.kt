/*
 * Shows the list of stores and tries to save the user's location before the list loads.
 * onViewCreated injects dependencies, gets the view model, renders each view state it emits, sets
 * up the list and then starts the location check. The location path runs from the permission
 * dialog to the GPS check, then LocationRequester, then geocoding on an IO thread, and finally
 * saving the first address through UCUserSetLocation. A save ends in onLocationSaved, while
 * refusals and failures end in onLocationUnavailable. Pending geocode and save calls share one
 * CompositeSubscription, which is cleared when the view is destroyed.
 */
package com.garrevio.whitelabel.activities.startactivity.storelist

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.garrevio.whitelabel.activities.BaseActivity
import com.garrevio.whitelabel.activities.MainActivity
import com.garrevio.whitelabel.activities.startactivity.StartActivity
import com.garrevio.whitelabel.progress.ProgressStack
import com.garrevio.whitelabel.di.AppComponent
import com.garrevio.whitelabel.utils.GeocoderWrapper
import com.garrevio.whitelabel.utils.ViewModelFactory
import com.garrevio.whitelabel.utils.hide
import com.garrevio.whitelabel.utils.show
import com.garrevio.whitelabel.utils.location.LocationCallback
import com.garrevio.whitelabel.utils.location.LocationRequester
import com.garrevio.whitelabel.logic.usecases.user.UCUserSetLocation
import com.garrevio.whitelabel.models.business.BusinessProfile
import com.garrevio.whitelabel.models.business.Store
import com.garrevio.whitelabel.models.cache.StoreCache
import javax.inject.Inject
import kotlinx.android.synthetic.main.store_list_flow_fragment.*
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import uk.co.hungrrr.redcloakfishbar.R

class StoreListFragment : Fragment(R.layout.store_list_flow_fragment) {

    @Inject
    lateinit var storeCache: StoreCache

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    @Inject
    lateinit var storesAdapter: StoresAdapter

    @Inject
    lateinit var geocoderWrapper: GeocoderWrapper

    @Inject
    lateinit var progressStack: ProgressStack

    @Inject
    lateinit var ucUserSetLocation: UCUserSetLocation

    @Inject
    lateinit var businessProfile: BusinessProfile

    lateinit var viewModel: StoreListViewModel
    /**
     * Set when the user is sent to the system location settings; onResume consumes it once to
     * retry the request on return.
     */
    private var pendingGpsEnable = false

    private val locationPermissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    /** The geocoding and location-save calls, released when the view is destroyed. */
    private val subscriptions = CompositeSubscription()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before any @Inject field below is read, or the lateinit access throws.
        AppComponent.get().inject(this)

        // Scoped to this fragment, so the same view model instance survives configuration changes.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(StoreListViewModel::class.java)
        hideProgress()

        // Tied to the view lifecycle, so no state is rendered into a destroyed view.
        viewModel.viewState().observe(viewLifecycleOwner, Observer { viewState ->
            render(viewState)
        })

        rvStores.layoutManager = LinearLayoutManager(requireContext())
        rvStores.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        rvStores.adapter = storesAdapter
        storesAdapter.setOnStoreClick { store -> onStoreClick(store) }

        // Runs after the observer is attached, so the state produced by the location outcome is
        // rendered.
        checkLocationPermission()
    }

    override fun onResume() {
        super.onResume()

        if (pendingGpsEnable) {
            // Cleared before retrying so that a later resume does not retry again; if GPS is still
            // off, the disabled dialog simply reappears.
            pendingGpsEnable = false
            startLocationRequest()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() unsubscribes the pending calls but keeps the composite usable, so a recreated
        // view can add to it again.
        subscriptions.clear()
    }

    private fun onStoreClick(store: Store) {
        (requireActivity() as StartActivity).onOrderMethodSelected(store)
    }

    private fun updateStores(stores: List<Store>) {
        storesAdapter.setStores(stores)
        // Replays the list's layout animation on the next layout pass.
        rvStores.scheduleLayoutAnimation()
    }

    private fun checkLocationPermission() {
        when (hasLocationPermission(requireContext())) {
            true -> {
                startLocationRequest()
                return
            }
            false -> {}
        }

        // Non-cancelable, so the dialog can only close through one of its two buttons. Each button
        // either starts the request or tells the view model the location is unavailable.
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Allow GPS Location")
        builder.setMessage("We use your location to create customised content that is relevant to your location.")
        builder.setPositiveButton("Allow") { dialog, _ ->
            dialog.dismiss()
            startLocationRequest()
        }
        builder.setCancelable(false)
        builder.setIcon(R.drawable.vector_location)

        builder.setNegativeButton("Don't Allow") { dialog, _ ->
            dialog.dismiss()
            viewModel.onLocationUnavailable()
        }

        val dialog = builder.create()
        // The window may be null, so styling is skipped rather than crashing.
        dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_rounded_corners)
        dialog.window?.attributes?.windowAnimations = R.style.AlertDialogFadeInFadeOut
        dialog.show()
    }

    /**
     * Start location request
     */
    private fun startLocationRequest() {
        val locationManager = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var gpsEnabled = false
        try {
            // If this throws, gpsEnabled stays false and the case is treated as GPS disabled.
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (ex: Exception) {
        }

        if (!gpsEnabled) {
            showGpsDisabledDialog()
            return
        }

        val activity = requireActivity()
        // The request is only made when the host is a BaseActivity; otherwise nothing happens and
        // no outcome reaches the view model.
        if (activity is BaseActivity) {
            // The requester reports back through the callback; no further call is needed here
            LocationRequester(activity,
                object : LocationCallback {
                    override fun onLocationFound(location: Location) {
                        // Geocoding runs on the IO scheduler, and the result comes back on the
                        // main thread because it touches views and the view model.
                        subscriptions.add(Single.fromCallable { geocoderWrapper.getFromLocation(location) }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ addresses ->
                                progressStack.hide("gps")
                                // A null geocoder result becomes an empty list, for which
                                // saveUserLocation lists the stores without the location.
                                saveUserLocation(addresses?.toList() ?: emptyList())
                            }, {
                                // A geocoding error is handled like the requester's own failures.
                                progressStack.hide("gps")
                                showLocationFailedDialog()
                            }))
                    }

                    // All three requester failures take the same path: clear the gps progress and
                    // show the failure dialog.
                    override fun onLocationError() {
                        progressStack.hide("gps")
                        showLocationFailedDialog()
                    }

                    override fun onLocationTimeout() {
                        progressStack.hide("gps")
                        showLocationFailedDialog()
                    }

                    override fun onGpsUnavailable() {
                        progressStack.hide("gps")
                        showLocationFailedDialog()
                    }
                })
        }
    }

    private fun showGpsDisabledDialog() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("GPS Disabled")
        builder.setMessage("Ups, looks like your GPS is disabled.")
        builder.setPositiveButton("Enable GPS") { dialog, _ ->
            dialog.dismiss()
            // Set before leaving for settings, so onResume retries when the user comes back.
            pendingGpsEnable = true
            requireContext().startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }
        builder.setIcon(R.drawable.vector_location)

        // Cancelling the dialog lets the list load without a location.
        builder.setNegativeButton("Cancel") { dialog, _ ->
            dialog.dismiss()
            viewModel.onLocationUnavailable()
        }

        val dialog = builder.create()
        dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_rounded_corners)
        dialog.window?.attributes?.windowAnimations = R.style.AlertDialogFadeInFadeOut
        dialog.show()
    }

    private fun saveUserLocation(addresses: List<Address>) {
        // Only the first address is used, and only when it has both coordinates; otherwise nothing
        // is saved and the list loads without the location.
        if (addresses.isNotEmpty()) {
            val address = addresses[0]
            if (address.hasLatitude() && address.hasLongitude()) {
                // Longitude goes first. For example, an address at latitude 51.5 and longitude
                // -0.1 gives createRequest(-0.1, 51.5).
                val request = UCUserSetLocation.createRequest(address.longitude, address.latitude)
                // Hides the list behind the spinner until the save finishes.
                showProgress()
                subscriptions.add(ucUserSetLocation.requestAsync(request).subscribe(
                    {
                        hideProgress()
                        // Tells the view model the location is stored, so it can load the list
                        // with it.
                        viewModel.onLocationSaved()
                    },
                    true,
                    {
                        // On failure the list loads without the location.
                        hideProgress()
                        viewModel.onLocationUnavailable()
                    }
                ))
                return
            }
        }
        viewModel.onLocationUnavailable()
    }

    private fun showLocationFailedDialog() {
        // Reported before the dialog is shown, so the list loads behind it.
        viewModel.onLocationUnavailable()
        hideProgress()

        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Location")
        builder.setMessage("Failed to obtain your location.")

        // A shared stateless listener that only dismisses the dialog.
        builder.setPositiveButton("OK", DismissListener)

        val dialog = builder.create()
        dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_rounded_corners)
        dialog.window?.attributes?.windowAnimations = R.style.AlertDialogFadeInFadeOut
        dialog.show()
    }

    /**
     * Check if you have location permission granted.
     */
    fun hasLocationPermission(context: Context): Boolean {
        // Returns false at the first permission not granted. With the single fine-location entry,
        // this is a plain check of that permission.
        for (permission in locationPermissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * Render view based on view state
     */
    fun render(viewState: StoreListFlowFragmentViewState) {
        // Each progress key is shown or hidden on every render, so the overlay always follows the
        // latest state.
        if (viewState.showSelectingStoreLoading) {
            progressStack.show("Selecting store..", "showSelectingStoreLoading")
        }
        else {
            progressStack.hide("showSelectingStoreLoading")
        }

        // A null list leaves the adapter as it is, while an empty list clears it.
        viewState.availableStores?.let {
            updateStores(it)
        }

        if (viewState.showWipeingBasketLoading) {
            progressStack.show("Clearing your basket...", "showWipeingBasketLoading")
        }
        else {
            progressStack.hide("showWipeingBasketLoading")
        }

        if (viewState.onStoreSelected) {
            val mainIntent = Intent(requireActivity(), MainActivity::class.java)
            // Starts MainActivity as the root of a new task, removing the start screen from the
            // back stack.
            mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(mainIntent)
        }
    }

    /**
     * showProgress and hideProgress swap between the spinner and the list.
     */
    private fun showProgress() {
        progressBar2.show()
        rvStores.hide()
    }

    private fun hideProgress() {
        progressBar2.hide()
        rvStores.show()
    }

    /**
     * A single instance is reused by every failure dialog.
     */
    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
