/*
 * A DialogFragment that builds its WebView and AlertDialog in onCreateDialog from the url and
 * title that newInstance stores in its arguments.
 */
package com.garrevio.whitelabel.views

import android.app.Dialog
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import uk.co.hungrrr.redcloakfishbar.R

/**
 * A web page in a dialog under a title; Close runs the close action.
 */
class WebViewDialog : DialogFragment() {

    /**
     * Held only in the fragment object, not in arguments, so a dialog the system recreates has no
     * close action until it is set again.
     */
    private var onClose: (() -> Unit)? = null

    fun setOnCloseAction(action: () -> Unit) {
        onClose = action
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val webView = WebView(requireContext())
        // The !! throws if the fragment was made without newInstance's url argument.
        webView.loadUrl(requireArguments().getString(URL)!!)
        return AlertDialog.Builder(requireContext())
            .setTitle(requireArguments().getString(TITLE))
            .setView(webView)
            .setPositiveButton(R.string.start_close) { _, _ -> onClose?.invoke() }
            .create()
    }

    companion object {
        private const val URL = "url"
        private const val TITLE = "title"

        fun newInstance(url: String, title: String) = WebViewDialog().apply {
            arguments = Bundle().apply {
                putString(URL, url)
                putString(TITLE, title)
            }
        }
    }
}
