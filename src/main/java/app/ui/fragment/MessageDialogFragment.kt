/*
 * Shows a message string, rendered as HTML with clickable links, in a dialog layout with up to two
 * buttons whose labels come from resource ids, where zero means no button. The shared
 * BrirotixNavigation instance is hidden when the view is created and shown again once a transition
 * is prepared. Transitions run only while the player is visible. The positive button gets a
 * RetryClickListener and the negative one a DismissClickListener, both built around this fragment.
 */
package app.ui.fragment

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import app.core.AppState
import app.core.Utils
import com.brirotix.app.R
import com.brirotix.app.ui.component.BrirotixNavigation

/** Dialog-style fragment showing an HTML message with optional positive and negative buttons. */
open class MessageDialogFragment internal constructor(p: BaseFragment, @field:StringRes private val messageRes: Int, @field:StringRes private val positiveTextRes: Int, @field:StringRes private val negativeTextRes: Int) : BaseFragment(p) {
    /**
     * Holds a Boolean result handler; it does nothing until a caller replaces it.
     */
    var resultCallback: (Boolean) -> Unit = {}

    /**
     * Transitions run only once AppState.playerVisible is true; a null value counts as false.
     */
    override fun isTransitionEnabled(): Boolean {
        return AppState.playerVisible.value == true
    }

    override fun onTransitionPrepared() {
        // Restores the navigation that onViewCreated made invisible.
        BrirotixNavigation.instance?.visibility = View.VISIBLE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val navigation = BrirotixNavigation.instance
        navigation?.visibility = View.INVISIBLE
        val msg = view.findViewById<TextView>(R.id.dialogText)
        var txt = ""
        // A messageRes of zero or below leaves the text empty, so fromHtml renders nothing.
        if (messageRes > 0) txt = getString(messageRes)
        // FROM_HTML_MODE_COMPACT exists only from API 24 (N); older versions use the one-argument
        // form.
        val html: Spanned?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) html = Html.fromHtml(txt, Html.FROM_HTML_MODE_COMPACT)
        else html = Html.fromHtml(txt)
        msg.setText(html)
        // LinkMovementMethod makes links inside the HTML respond to taps.
        msg.setMovementMethod(LinkMovementMethod.getInstance())
        // A positiveTextRes of zero hides both buttons, whatever negativeTextRes holds, and pads
        // the view instead.
        if (positiveTextRes == 0) {
            var v = view.findViewById<View>(R.id.negativeButton)
            v.setVisibility(View.GONE)
            v = view.findViewById<View>(R.id.positiveButton)
            v.setVisibility(View.GONE)
            // 30dp in pixels: at density 2.0 this is 60 px; with no app context the fallback is 30
            // px.
            val padding = Math.round(Utils.appContext?.resources?.displayMetrics?.density?.times(30) ?: 30f)
            view.setPadding(padding, padding, padding, padding)
        } else {
            // Init positive button
            val positive = view.findViewById<TextView>(R.id.positiveButton)
            positive.setText(positiveTextRes)
            positive.setOnClickListener(RetryClickListener(this))
            // With only a positive button, the negative one is hidden and the same 30dp padding
            // applies.
            if (negativeTextRes == 0) {
                val v = view.findViewById<View>(R.id.negativeButton)
                v.setVisibility(View.GONE)
                val padding = Math.round(Utils.appContext?.resources?.displayMetrics?.density?.times(30) ?: 30f)
                view.setPadding(padding, padding, padding, padding)
            } else {
                val negative = view.findViewById<TextView>(R.id.negativeButton)
                negative.setText(negativeTextRes)
                negative.setOnClickListener(DismissClickListener(this))
            }
        }
        // The base handling runs only after the text and buttons are set up.
        super.onViewCreated(view, savedInstanceState)
    }
}
