package com.garrevio.whitelabel.activities.startactivity.storelist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garrevio.whitelabel.models.cache.StoreCache
import javax.inject.Inject

/**
 * The store-list page's state: the stores, measured from the user once a location is saved, or
 * as loaded at start when there is none.
 */
class StoreListViewModel @Inject constructor(private val storeCache: StoreCache) : ViewModel() {

    private val state = MutableLiveData<StoreListFlowFragmentViewState>()

    fun viewState(): LiveData<StoreListFlowFragmentViewState> = state

    fun onLocationUnavailable() = showStores()

    fun onLocationSaved() = showStores()

    private fun showStores() {
        // Both paths post the cached list. Setting value must happen on the main thread, as
        // LiveData requires.
        state.value = StoreListFlowFragmentViewState(availableStores = storeCache.stores)
    }
}
