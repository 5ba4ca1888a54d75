/*
 * Shows the ways to order (collection, delivery, table, room, custom place, sub-store shortcuts or
 * a booking web page) as animated buttons and sends each tap to the matching store-selection flow.
 * The view model is fetched in onResume and its view state observed. Each new state rebuilds the
 * buttons and drives progress indicators, a table store picker or the jump to MainActivity. Every
 * order handler first writes the chosen order type into storeCache. It then reuses selectedStore,
 * asks the view model or location presenter for a store, or opens a picker, and each successful
 * path ends in goToMain.
 */
package com.garrevio.whitelabel.activities.startactivity.order

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.garrevio.whitelabel.activities.MainActivity
import com.garrevio.whitelabel.activities.startactivity.LocationFinderPresenter
import com.garrevio.whitelabel.activities.startactivity.StartActivity
import com.garrevio.whitelabel.progress.ProgressStack
import com.garrevio.whitelabel.di.AppComponent
import com.garrevio.whitelabel.fragments.DialogHostFragment
import com.garrevio.whitelabel.fragments.storepicker.StorePickerFragmentForTable
import com.garrevio.whitelabel.utils.ViewModelFactory
import com.garrevio.whitelabel.utils.hide
import com.garrevio.whitelabel.utils.show
import com.garrevio.whitelabel.logic.usecases.store.JStoreSubStores
import com.garrevio.whitelabel.logic.usecases.store.SubStoreOrderMethod
import com.garrevio.whitelabel.logic.usecases.user.UCUserChangeSelectedStore
import com.garrevio.whitelabel.logic.usecases.user.UCUserSetLocation
import com.garrevio.whitelabel.models.business.BusinessProfile
import com.garrevio.whitelabel.models.business.Store
import com.garrevio.whitelabel.models.OrderType
import com.garrevio.whitelabel.models.items.ItemCache
import com.garrevio.whitelabel.models.cache.StoreCache
import com.garrevio.whitelabel.models.cache.UserDetailsCache
import com.garrevio.whitelabel.views.WebViewDialog
import com.garrevio.whitelabel.views.StyledButton
import javax.inject.Inject
import kotlinx.android.synthetic.main.order_method_flow_fragment.*
import uk.co.hungrrr.redcloakfishbar.R

class OrderMethodFragment : Fragment() {

    private val layoutId = R.layout.order_method_flow_fragment

    @Inject
    lateinit var dialogHost: DialogHostFragment

    @Inject
    lateinit var businessProfile: BusinessProfile

    @Inject
    lateinit var progressStack: ProgressStack

    @Inject
    lateinit var itemCache: ItemCache

    @Inject
    lateinit var ucUserChangeSelectedStore: UCUserChangeSelectedStore

    @Inject
    lateinit var ucUserSetLocation: UCUserSetLocation

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    @Inject
    lateinit var storeCache: StoreCache

    /**
     * Store fixed ahead of time; when set, the handlers skip finding a store and use this one. It
     * is set by applySubStores and passed to updateOrderTypes on every resume.
     */
    var selectedStore: Store? = null
    /**
     * Assigned in onResume; renderOrderTypes and onCollectionOrder read it, so they must not run
     * before the first resume.
     */
    lateinit var viewModel: StartViewModel
    /**
     * Built in onViewCreated against the host activity, so the fragment must be hosted by
     * StartActivity; the table and room flows use it to find or select a store.
     */
    lateinit var locationPresenter: LocationFinderPresenter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Injection runs here, so the @Inject fields are only usable from this point on, which
        // covers onResume and every click handler.
        AppComponent.get().inject(this)

        // The service heading stays hidden except for the one business id checked below.
        tvSelectService.hide()
        locationPresenter =
            LocationFinderPresenter(requireActivity() as StartActivity).apply { attach(this@OrderMethodFragment.context) }

        if (businessProfile.businessId == 766) {
            tvSelectService.show()
        }
    }

    /**
     * Rebuilds the button list from scratch each time a state carries order types. It clears the
     * item cache and the old buttons, inflates one StyledButton per entry in list order, wires its
     * click handler, then starts all buttons growing in together.
     */
    private fun renderOrderTypes(orderTypes: List<OrderTypeHelper>) {
        itemCache.clear()

        llOrderTypesContainer.removeAllViews()

        var index = 0

        // One animator per order type, stored at the same index as its button, so the array is
        // full once the loop ends.
        val animators = arrayOfNulls<ObjectAnimator>(orderTypes.size)

        orderTypes.forEach { orderTypeHelper ->
            val orderTypeButton = LayoutInflater.from(requireContext())
                .inflate(R.layout.order_type_button, null, false) as StyledButton

            orderTypeButton.apply {
                text = orderTypeHelper.btnName
                id = View.generateViewId()
                if (businessProfile.businessId == 766) {
                    setTextColor(Color.parseColor("#5d5d5d"))
                }
            }

            // Picks a click handler by order type; other types get none here, though the checks
            // below may still add one.
            when (orderTypeHelper.orderType) {
                OrderType.COLLECTION -> orderTypeButton.setOnClickListener(::onCollectionOrder)
                OrderType.DELIVERY -> orderTypeButton.setOnClickListener(::onDeliveryOrder)


                OrderType.TABLE -> {

                    orderTypeButton.setOnClickListener(::onTableOrder)
                }

                OrderType.ROOM_ORDER -> {

                    orderTypeButton.setOnClickListener(::onRoomOrder)
                }


                OrderType.CUSTOM_PLACE_ORDER -> {
                    orderTypeButton.setOnClickListener {
                        this.onCustomPlaceOrder(orderTypeHelper.stores)
                    }
                }

                else -> {
                }
            }

            // A view keeps only one click listener, so a sub-store shortcut replaces the
            // order-type handler set above, and a booking URL below replaces both.
            if (orderTypeHelper.surrogateSubStore != null) {
                orderTypeButton.setOnClickListener {
                    applySubStores(orderTypeHelper.surrogateSubStore!!)
                }
            }

            if (orderTypeHelper.bookingWidgetUrl != null) {
                orderTypeButton.setOnClickListener {
                    // The booking page gets a platform query parameter appended, so a widget URL
                    // of base opens as base?platform=android, titled with the button name.
                    val dialog =
                        WebViewDialog.newInstance("${orderTypeHelper.bookingWidgetUrl}?platform=android", orderTypeHelper.btnName)
                    dialog.show(childFragmentManager, "simpleWebViewDialog")
                    dialog.setOnCloseAction { dialog.dismiss() }
                }
            }

            // The first button sits flush at the top; later ones get an 8dp gap, with 16dp on each
            // side.
            val topMargin = if (index == 0) 0 else 8
            applyDpMargins(orderTypeButton, 16, topMargin, 16, 0)

            // Buttons start collapsed and invisible so the animation below reveals them.
            orderTypeButton.scaleX = 0F
            orderTypeButton.scaleY = 0F
            orderTypeButton.alpha = 0F

            // Only scale X is animated as a property, rising from 0 to 1 over 355 ms with ease in
            // and out.
            val animator = ObjectAnimator.ofFloat(orderTypeButton, View.SCALE_X, 0F, 1F).apply {
                interpolator = AccelerateDecelerateInterpolator()
                duration = 355
                // Scale Y and fade in together with the animated scale X
                addUpdateListener {
                    val value = it.animatedValue as Float
                    orderTypeButton.scaleY = value
                    orderTypeButton.alpha = value
                }
            }

            animators[index] = animator

            // With collection as the only option and the view model reporting a single store, the
            // label changes because no choice of method or store is left.
            if (orderTypes.size == 1 && orderTypeHelper.orderType == OrderType.COLLECTION) {
                if (viewModel.getSingleAvailableStore() != null) {
                    orderTypeButton.text = "Place Your Order"
                }
            }
            llOrderTypesContainer.addView(
                orderTypeButton,
                index
            )
            index++
        }
        // Each playTogether call adds one animator to the set, so every button starts its
        // animation at the same moment on start().
        val set = AnimatorSet()
        for (animator in animators) {
            set.playTogether(animator)
        }
        set.start()
    }

    /**
     * Looks the sub-store's store up by id and does nothing if it is absent. Otherwise it keeps it
     * as selectedStore and maps the order method onto storeCache.orderType, with unknown methods
     * leaving it unchanged. It then asks UCUserChangeSelectedStore to switch store, going to
     * MainActivity only on success.
     */
    private fun applySubStores(subStores: JStoreSubStores) {
        val selectedStore = storeCache.getStore(subStores.storeId)
        if (selectedStore == null) return
        this.selectedStore = selectedStore

        when (subStores.orderMethod) {
            SubStoreOrderMethod.TABLE -> storeCache.orderType = OrderType.TABLE
            SubStoreOrderMethod.DELIVERY -> storeCache.orderType = OrderType.DELIVERY
            SubStoreOrderMethod.COLLECTION -> {
                storeCache.orderType = OrderType.COLLECTION
            }
            SubStoreOrderMethod.ROOM -> {
                storeCache.orderType = OrderType.ROOM_ORDER
            }
            SubStoreOrderMethod.CUSTOM_PLACE -> {
                storeCache.orderType = OrderType.CUSTOM_PLACE_ORDER
            }
            else -> {
            }
        }

        // The progress entry is keyed by a tag so that both the success and the error callbacks
        // can hide it.
        progressStack.show(getString(R.string.progress_selecting_store,
            getString(businessProfile.getStoreLabelRes(false))), "selectingStoreTag")
        ucUserChangeSelectedStore.requestAsync(
            UCUserChangeSelectedStore.createRequestForTableService(selectedStore.id))
            .subscribe({
                progressStack.hide("selectingStoreTag")
                goToMain()
            }, true, {
                progressStack.hide("selectingStoreTag")
            })
    }

    /**
     * Converts dp margins to pixels with the screen density and replaces the view's layout params
     * with match-width, wrap-height ones. At density 2.0 a 16dp margin becomes 32px and 8dp
     * becomes 16px, with fractions truncated by toInt.
     */
    private fun applyDpMargins(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        val scale = resources.displayMetrics.density
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.setMargins((left * scale).toInt(),
            (top * scale).toInt(),
            (right * scale).toInt(),
            (bottom * scale).toInt())
        view.layoutParams = lp
    }

    /**
     * Collection prefers the preset store, then the view model's single available store, and opens
     * the store picker only when neither exists.
     */
    private fun onCollectionOrder(buttonView: View) {
        storeCache.orderType = OrderType.COLLECTION

        if (selectedStore != null) {
            this.viewModel.selectStore(selectedStore!!)
            return
        }

        val cachedStore = this.viewModel.getSingleAvailableStore()
        if (cachedStore != null) {
            this.viewModel.selectStore(cachedStore)
        } else {
            (requireActivity() as StartActivity).showStorePicker()
        }
    }

    /**
     * Delivery uses the preset store if there is one; otherwise the host's store picker is opened.
     */
    private fun onDeliveryOrder(buttonView: View) {
        storeCache.orderType = OrderType.DELIVERY

        if (selectedStore != null) {
            this.viewModel.selectStore(selectedStore!!)
            return
        }

        if (selectedStore != null) {
            (requireActivity() as StartActivity).showDeliveryOptions()
        } else {
            (requireActivity() as StartActivity).showStorePicker()
        }
    }

    /**
     * Custom place ordering uses the preset store if there is one. Otherwise it needs the stores
     * attached to the button and shows a toast when that list is null or empty.
     */
    private fun onCustomPlaceOrder(customPlaceStores: List<Store>?) {
        storeCache.orderType = OrderType.CUSTOM_PLACE_ORDER

        if (selectedStore != null) {
            this.viewModel.selectStore(selectedStore!!)
            return
        }

        if (customPlaceStores == null || customPlaceStores.isEmpty()) {
            Toast.makeText(requireContext(),
                "Ups, something went wrong.",
                Toast.LENGTH_LONG).show()
            return
        }

        storeCache.orderType = OrderType.CUSTOM_PLACE_ORDER
        // The picker is limited to the custom place stores with single selection. Only a chosen
        // store leads on to MainActivity; cancel and dismiss leave the user here.
        val storePickerFragment = StorePickerFragmentForTable().apply {
            enableTableMode()
            this.enableSingleSelection()
            this.setStoreIds(customPlaceStores.map { it.id }.toMutableList())
        }
        storePickerFragment.show(object : StorePickerFragmentForTable.Listener {
            override fun onCancelled() {

            }

            override fun onDismissed() {

            }

            override fun onStoreSelected() {
                goToMain()
            }
        }, requireActivity().supportFragmentManager)
    }

    /**
     * With a preset store, room ordering switches the user's selected store directly, using the
     * same progress tag and callbacks as applySubStores. Without one it lets the location
     * presenter find a store and goes to MainActivity when it completes.
     */
    private fun onRoomOrder(buttonView: View) {
        storeCache.orderType = OrderType.ROOM_ORDER

        if (selectedStore != null) {
            progressStack.show(getString(R.string.progress_selecting_store,
                getString(businessProfile.getStoreLabelRes(false))),
                "selectingStoreTag")

            ucUserChangeSelectedStore.requestAsync(
                UCUserChangeSelectedStore.createRequestForTableService(selectedStore!!.id))
                .subscribe({
                    progressStack.hide("selectingStoreTag")
                    goToMain()
                }, true, {
                    progressStack.hide("selectingStoreTag")
                })
            return
        }

        locationPresenter.setOnCompleteAction {
            goToMain()
        }
        locationPresenter.findStore()
    }

    private fun onTableOrder(buttonView: View) {
        storeCache.orderType = OrderType.TABLE

        // The completion action is registered before either branch, so it is in place whether the
        // preset store is selected or one is found by location.
        locationPresenter.setOnCompleteAction {
            goToMain()
        }
        if (selectedStore != null) {
            locationPresenter.selectStore(selectedStore!!)
            return
        }
        locationPresenter.findStore()
    }

    private fun goToMain() {
        startActivity(Intent(requireActivity(),
            MainActivity::class.java).apply {
            // CLEAR_TASK with NEW_TASK starts MainActivity in a new task and clears the current
            // one, so back does not return to this screen.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        })
    }

    override fun onResume() {
        super.onResume()

        // The view model is fetched on every resume; its observer is added only when none is
        // left, tied to viewLifecycleOwner so it stops when the view is destroyed.
        this.viewModel =
            ViewModelProviders.of(this, this.viewModelFactory).get(StartViewModel::class.java)
        if (!viewModel.viewState.hasObservers()) viewModel.viewState.observe(viewLifecycleOwner, Observer { viewState ->
            applyViewState(viewState)
        })
        // Passing selectedStore lets the view model work out order types for that store; the
        // result arrives through the observer above.
        viewModel.updateOrderTypes(selectedStore)
    }

    /**
     * Applies one view state in a fixed order. A shown table picker returns before the loading
     * flags and navigation are handled, and an unavailable store returns before the basket loading
     * and navigation.
     */
    private fun applyViewState(viewState: OrderMethodFragmentViewState) {
        viewState.orderTypes?.let { renderOrderTypes(it) }

        // The table picker opens only when requested and at least one table store exists; with a
        // count of 0 the state falls through to the steps below.
        if (viewState.showTablePicker && viewState.tableStoreCount > 0) {
            val storePickerFragment = StorePickerFragmentForTable().apply {
                enableTableMode()
                this.enableSingleSelection()
            }
            storePickerFragment.show(object : StorePickerFragmentForTable.Listener {
                override fun onCancelled() {

                }

                override fun onDismissed() {

                }

                override fun onStoreSelected() {
                    goToMain()
                }
            }, requireActivity().supportFragmentManager)

            return
        }

        if (viewState.showSelectingStoreLoading) {
            progressStack.show(getString(R.string.progress_selecting_store,
                getString(businessProfile.getStoreLabelRes(false))),
                "selectingStore")
        } else {
            progressStack.hide("selectingStore")
        }
        if (viewState.unavailableStore != null) {
            return
        }

        if (viewState.showWipeingBasketLoading) {
            progressStack.show(R.string.progress_basket_change, "wipingBasket")
        } else {
            progressStack.hide("wipingBasket")
        }

        // Navigation comes last, so the progress indicators above are already updated when
        // MainActivity starts.
        if (viewState.goToMainActivty) {
            goToMain()
            return
        }
    }
}
