package com.garrevio.whitelabel.activities.startactivity.order

/**
 * Immutable UI state; defaults describe an idle screen with no order types, no loading, no error,
 * and no selected store.
 */
data class OrderMethodFragmentViewState(
  val orderTypes : List<OrderTypeHelper>? = null,
  val showSelectingStoreLoading : Boolean = false,
  val showWipeingBasketLoading : Boolean = false,
  val onStoreSelected : Boolean = false,
  val errorMsg : String? = null,
  val goToMainActivty : Boolean = false,
  //Current selected store place id, used by custom places button
  val customPlaceSelectedStoreId : Int = -1
)
