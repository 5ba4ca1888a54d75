package com.garrevio.whitelabel.activities.startactivity.storelist

import com.garrevio.whitelabel.models.business.Store

/**
 * StoreListFlowFragmentViewState
 *
 * This represents the state of the view.
 */
data class StoreListFlowFragmentViewState(val loading: Boolean? = false,
                                          val errorMessage: String? = null,
                                          val availableStores: List<Store>? = null,
                                          val showSelectingStoreLoading: Boolean = false,
                                          val onStoreSelected: Boolean = false,
                                          val showWipeingBasketLoading: Boolean = false
)
