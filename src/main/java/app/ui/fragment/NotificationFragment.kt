/*
 * Shows one news message full screen. The root view's background fades from transparent to white
 * over 100 ms, and the view is brought to the front. The message's image, title and HTML subtitle
 * are then filled in. An action button is shown only when the message has button text.
 */
package app.ui.fragment

import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.data.NewsMessage
import com.brirotix.app.R
import com.brirotix.app.ui.component.RoundImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NotificationFragment(
    val notification: NewsMessage,
    fragment: BaseFragment
) : BaseFragment(fragment) {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_notification, container, false)
        view?.let {
            // Launching on the Main dispatcher queues the fade instead of running it inside
            // onCreateView.
            CoroutineScope(Dispatchers.Main).launch {
                ValueAnimator.ofArgb(Color.TRANSPARENT, Color.WHITE)
                    .apply {
                        duration = 100L
                        // Each frame sets the interpolated ARGB colour as the root view's
                        // background.
                        addUpdateListener { animator ->
                            it.setBackgroundColor(animator.animatedValue as Int)
                        }
                        start()
                    }
            }
        }
        view.bringToFront()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RoundImage>(R.id.notifImage).url = notification.imageUrl
        view.findViewById<TextView>(R.id.notifTitle).text = notification.contentTitle
        // The flag-taking fromHtml overload needs API 24 (N); older devices use the
        // single-argument form, and FROM_HTML_MODE_COMPACT keeps block spacing tight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.findViewById<TextView>(R.id.notifText).text =
                Html.fromHtml(notification.subtitle, Html.FROM_HTML_MODE_COMPACT)
        } else {
            view.findViewById<TextView>(R.id.notifText).text =
                Html.fromHtml(notification.subtitle)
        }
        // A blank button text hides the button; otherwise it is the button's label.
        if (notification.buttonText.isNullOrBlank()) {
            view.findViewById<TextView>(R.id.notifButton).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.notifButton).text = notification.buttonText
            // The click listener receives both this fragment and the root view.
            view.findViewById<TextView>(R.id.notifButton).setOnClickListener(OpenLinkClickListener(this, view))
        }
    }
}
