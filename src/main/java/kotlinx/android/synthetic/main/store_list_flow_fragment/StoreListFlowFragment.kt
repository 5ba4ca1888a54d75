package kotlinx.android.synthetic.main.store_list_flow_fragment

import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import uk.co.hungrrr.redcloakfishbar.R

/** Views of store_list_flow_fragment, found by id in the fragment's view. */
val Fragment.rvStores: RecyclerView get() = requireView().findViewById(R.id.rvStores)

/**
 * Looked up on every access; requireView throws when the fragment has no view.
 */
val Fragment.progressBar2: ProgressBar get() = requireView().findViewById(R.id.progressBar2)
