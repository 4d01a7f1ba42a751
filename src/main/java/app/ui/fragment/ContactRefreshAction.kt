/*
 * Boolean callback that navigates back from the contact fragment whatever flag it is given.
 */
package app.ui.fragment

class ContactRefreshAction(private val contact: ContactFragment) : (Boolean) -> Unit {
    override fun invoke(should: Boolean) {
        contact.navigateBack()
    }
}
