package com.garrevio.whitelabel.activities.startactivity.order

import com.garrevio.whitelabel.logic.usecases.store.JStoreSubStores
import com.garrevio.whitelabel.models.OrderType
import com.garrevio.whitelabel.models.business.Store

/*****
 * Helper class to pack together data and link one or more stores to the order button
 */

data class OrderTypeHelper(
  val btnName : String,
  val orderType : OrderType,
  val stores : List<Store>? = null,
  val bookingWidgetUrl : String? = null,
  //The surrogate sub store
  val surrogateSubStore : JStoreSubStores? = null
)
