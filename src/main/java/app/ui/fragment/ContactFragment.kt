/*
 * Contact form screen that pre-fills the email from the current user and enables the send button
 * only while the form is valid. One shared watcher on the email and message fields re-checks
 * validity after every edit. SendFeedbackClickListener handles the send click.
 */
package app.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.data.UserRepository
import com.brirotix.app.R

class ContactFragment(parent: NavigationFragment? = null) : NavigationFragment(parent) {
    private val textWatcher = ContactTextWatcher()

    companion object {
        const val zero = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contact, container, false)
    }

    /**
     * Valid when the email matches the platform's email pattern and the message has more than 10
     * characters. For example, a message of exactly 10 characters fails and one of 11 passes. It
     * reads the views directly, so it needs a created view.
     */
    fun isFormValid(): Boolean {
        val email = requireView().findViewById<TextView>(R.id.emailEdit).text
        val details = requireView().findViewById<TextView>(R.id.messageEdit).text
        return  Patterns.EMAIL_ADDRESS.matcher(email).matches() &&
                details.length  > 10
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Mail
        val emailEdit = view.findViewById<TextView>(R.id.emailEdit)
        val email = UserRepository.currentUser?.email
        // Leaves the field empty when there is no stored email or when the address contains the
        // -noemail.com marker.
        if (!email.isNullOrEmpty() && !email.contains("-noemail.com")) {
            emailEdit.text = email
        }
        emailEdit.addTextChangedListener(textWatcher)

        // Message
        view.findViewById<TextView>(R.id.messageEdit).addTextChangedListener(textWatcher)

        // Button
        val button = view.findViewById<View>(R.id.sendButton)
        // Starts disabled and half transparent. The prefill above runs before the watcher is
        // attached, so only a later edit to either field re-evaluates the button.
        button.isEnabled = false
        button.alpha = 0.5f
        button.setOnClickListener(SendFeedbackClickListener(this))
    }

    inner class ContactTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // Runs after each change to either field and keeps the enabled state and the opacity
            // (1.0 or 0.5) in step with isFormValid.
            val button = requireView().findViewById<TextView>(R.id.sendButton)
            button.isEnabled = isFormValid()
            button.alpha = if (isFormValid()) 1.0f else 0.5f
        }
    }
}
