/*
 * Holds a dialog's Int title, an Int-and-String pair for its body, and two button texts.
 */
package com.garrevio.whitelabel.activities.brewdog_flow.fragments.dialogs

data class InfoDialogWithTwoButtons(
    val title: Int,
    val body: Pair<Int, String>,
    val positiveText: Int,
    val negativeText: Int
)
