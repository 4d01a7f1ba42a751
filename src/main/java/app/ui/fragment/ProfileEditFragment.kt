/*
 * Lets the user edit their name. The field is filled from the current user, the photo comes from
 * photoUrl, and the save button starts disabled at half opacity. A text watcher checks the name
 * again after each edit and enables the button only while the name is valid.
 */
package app.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.data.UserRepository
import com.brirotix.app.R
import com.brirotix.app.ui.component.RoundImage

class ProfileEditFragment(parent: BaseFragment? = null): BaseFragment(parent) {

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		return inflater.inflate(R.layout.fragment_profile_edit, container, false)
	}

	private val nameWatcher = object : TextWatcher {
		override fun beforeTextChanged(
			s: CharSequence?,
			start: Int,
			count: Int,
			after: Int
		) {
		}

		override fun onTextChanged(
			s: CharSequence?,
			start: Int,
			before: Int,
			count: Int
		) {
		}

		override fun afterTextChanged(s: Editable?) {
			val button = requireView().findViewById<TextView>(R.id.saveButton)
			button.isEnabled = isNameValid()
			button.alpha = if(isNameValid()) 1f else 0.5f
		}
	}

	/**
	 * Valid means more than three characters. "Ann" fails and "Anna" passes; four spaces also
	 * pass.
	 */
	fun isNameValid(): Boolean {
		return requireView()
			.findViewById<TextView>(R.id.editName)
			.text.length > 3
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		val nameInput = view.findViewById<TextView>(R.id.editName)
		UserRepository.currentUser?.let { nameInput.text = it.name }
		nameInput.addTextChangedListener(nameWatcher)

		val profileImage = view.findViewById<RoundImage>(R.id.userPhoto)
		profileImage.url = UserRepository.currentUser?.photoUrl

		val saveButton = view.findViewById<View>(R.id.saveButton)
		// The button stays disabled until the first edit, even if the prefilled name is valid. The
		// name is set before the watcher is added, so setting it does not run the watcher.
		saveButton.isEnabled = false
		saveButton.alpha = 0.5f
		saveButton.setOnClickListener(NameEditClickListener(this))
	}
}
