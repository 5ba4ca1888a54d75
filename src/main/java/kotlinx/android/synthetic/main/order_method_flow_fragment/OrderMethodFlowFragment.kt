package kotlinx.android.synthetic.main.order_method_flow_fragment

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import uk.co.hungrrr.redcloakfishbar.R

/** Views of order_method_flow_fragment, found by id in the fragment's view. */
val Fragment.tvSelectService: TextView get() = requireView().findViewById(R.id.tvSelectService)

/**
 * These are looked up on every access and never cached; requireView throws before the view exists
 * and after it is destroyed.
 */
val Fragment.llOrderTypesContainer: LinearLayout get() = requireView().findViewById(R.id.llOrderTypesContainer)
