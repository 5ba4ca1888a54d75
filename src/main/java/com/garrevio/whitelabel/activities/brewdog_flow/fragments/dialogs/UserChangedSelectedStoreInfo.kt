/*
 * Pairs two Int values, a string resource id and a variable, describing a store-change message.
 */
package com.garrevio.whitelabel.activities.brewdog_flow.fragments.dialogs

data class UserChangedSelectedStoreInfo(
    val stringResId: Int,
    val stringVariable: Int
)
