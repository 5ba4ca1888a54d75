/*
 * Shows a list of stores in a RecyclerView, with holders styled by the app style. A tapped row's
 * store goes to the action set through setOnStoreClick.
 */
package com.garrevio.whitelabel.activities.startactivity.storelist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garrevio.whitelabel.models.appstyle.AppStyle
import com.garrevio.whitelabel.models.business.Store
import javax.inject.Inject

/**
 * The rows of the store list; a tap on a row hands its store to the click action.
 */
class StoresAdapter @Inject constructor(private val appStyle: AppStyle) : RecyclerView.Adapter<StoreViewHolder>() {

    private var stores: List<Store> = emptyList()
    /**
     * Defaults to doing nothing, so taps before an action is set are ignored.
     */
    private var onStoreClick: (Store) -> Unit = {}

    fun setOnStoreClick(action: (Store) -> Unit) {
        onStoreClick = action
    }

    fun setStores(stores: List<Store>) {
        this.stores = stores
        notifyDataSetChanged()
    }

    /**
     * The holder's callback reads onStoreClick at tap time, so a later setOnStoreClick also
     * applies to holders that already exist.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = StoreViewHolder(
        LayoutInflater.from(parent.context).inflate(StoreViewHolder.layoutRes, parent, false), appStyle
    ) { onStoreClick(it) }

    override fun onBindViewHolder(holder: StoreViewHolder, position: Int) = holder.bind(stores[position])

    override fun getItemCount() = stores.size
}
