package app.ui.fragment

fun voteToggle(fragment: AmbienceFragment) {
    val controller = fragment.topBarController
    // Does nothing when the fragment has no top bar controller.
    if (controller != null) {
        controller.updateState()
    }
}
