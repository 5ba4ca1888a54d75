/*
 * Adapts a Kotlin lambda into a View.OnClickListener, passing the clicked view straight through.
 */
package com.garrevio.whitelabel.activities.startactivity.order

import android.view.View

internal class ViewClickListener(
    private val action: (View) -> Unit
) : View.OnClickListener {
    override fun onClick(v: View) = action(v)
}
