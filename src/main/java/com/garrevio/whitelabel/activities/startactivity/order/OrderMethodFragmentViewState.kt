/*
 * Immutable UI state holding order-type buttons, loading and navigation flags, an error message
 * and table-picker data; as a data class, each change is made with copy().
 */
package com.garrevio.whitelabel.activities.startactivity.order

import com.garrevio.whitelabel.models.business.Store

/**
 * With no arguments every flag is false, lists and stores are null, tableStoreCount is 0 and
 * customPlaceSelectedStoreId is -1.
 */
data class OrderMethodFragmentViewState(
  val orderTypes : List<OrderTypeHelper>? = null,
  val showSelectingStoreLoading : Boolean = false,
  val showWipeingBasketLoading : Boolean = false,
  val onStoreSelected : Boolean = false,
  val errorMsg : String? = null,
  val goToMainActivty : Boolean = false,
  //Current selected store place id, used by custom places button
  val customPlaceSelectedStoreId : Int = -1,
  val showTablePicker : Boolean = false,
  val tableStoreCount : Int = 0,
  val unavailableStore : Store? = null
)
