/*
 * Small view helpers for visibility and dp-to-pixel conversion.
 */
package com.garrevio.whitelabel.utils

import android.content.Context
import android.view.View

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * Truncates: 10 dp at density 2.625 gives 26.
 */
fun Int.dpToPx(context: Context): Int = (this * context.resources.displayMetrics.density).toInt()
