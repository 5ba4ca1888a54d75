/*
 * Holds three Int values for a dialog: title, content and positive-button text.
 */
package com.garrevio.whitelabel.activities.brewdog_flow.fragments.dialogs

data class DialogWithAppStyle(
    val title: Int,
    val content: Int,
    val positiveText: Int
)
