/*
 * Holds four Int values for a dialog: title, content, positive and negative text.
 */
package com.garrevio.whitelabel.activities.brewdog_flow.fragments.dialogs

data class IncompatibleBasketAndLocation(
    val title: Int,
    val content: Int,
    val positiveText: Int,
    val negativeText: Int
)
