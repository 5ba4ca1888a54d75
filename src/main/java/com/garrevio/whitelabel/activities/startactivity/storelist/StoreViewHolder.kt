/*
 * Binds one store row: its name, its address, an optional distance and the row's click callback.
 * The background and text colours come from entries 5 and 1 of the app style's colours.
 */
package com.garrevio.whitelabel.activities.startactivity.storelist

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garrevio.whitelabel.utils.dpToPx
import com.garrevio.whitelabel.utils.hide
import com.garrevio.whitelabel.utils.show
import com.garrevio.whitelabel.models.appstyle.AppStyle
import com.garrevio.whitelabel.models.business.Store
import com.garrevio.whitelabel.views.TextViewStyled
import uk.co.hungrrr.redcloakfishbar.R

class StoreViewHolder(v: View, private val appStyle: AppStyle, private val onStoreClick: (store: Store) -> Unit) : RecyclerView.ViewHolder(v) {

    private val storeNameView: TextViewStyled = itemView.findViewById(R.id.tvStoreName)
    private val storeAddressView: TextViewStyled = itemView.findViewById(R.id.tvStoreAddress)
    private val distanceView: TextViewStyled = itemView.findViewById(R.id.tvDistance)

    /**
     * Runs once per holder rather than per bind. If entry 5 is absent, the layout's own background
     * stays, and otherwise it gets a 16dp rounded background.
     */
    init {
        val backgroundColor = appStyle.colors[5]
        if (backgroundColor != null) {
            val gd = GradientDrawable()
            gd.setColor(backgroundColor.value)
            gd.setColorFilter(backgroundColor.value, PorterDuff.Mode.SRC_IN)
            gd.cornerRadius = 16.dpToPx(itemView.context).toFloat()
            itemView.background = gd
        }

        // Stays hidden until bind finds distance text to show.
        distanceView.hide()
    }

    fun bind(store: Store) {
        val distance = store.getDistanceText(false)
        // A blank distance hides the view again, so a recycled row never shows an earlier store's.
        if (distance.isNotBlank()) {
            // Show distance text view
            distanceView.show()
            distanceView.text = distance
            distanceView.setTextColor(Color.BLACK)
        } else {
            distanceView.hide()
        }
        storeAddressView.run {
            // Set on the whole row and replaced on each bind, so a recycled row reports the store
            // it currently shows.
            itemView.setOnClickListener {
                onStoreClick(store)
            }
        }
        storeNameView.text = store.name
        storeAddressView.text = store.address
        applyStyle()
    }

    private fun applyStyle() {
        // Falls back to black when entry 1 is absent.
        val textColor = appStyle.colors[1]?.value ?: Color.BLACK
        storeNameView.setTextColor(textColor)
        storeAddressView.setTextColor(textColor)
    }

    companion object {
        /**
         * Row layout whose views the finders above look up.
         */
        val layoutRes = R.layout.store_view_holder_item
    }
}
