/*
 * Observer of a Boolean on the login popup that closes the popup through the parent navigation
 * fragment's exit transition when the value is true; a false value does nothing.
 */
package app.ui.fragment;

import androidx.lifecycle.Observer;

public final class NavigateOnTrueObserver implements Observer {
    public final LoginPopupFragment fragment;

    public   NavigateOnTrueObserver(LoginPopupFragment loginPopupFragment) {
        this.fragment = loginPopupFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        LoginPopupFragment loginPopupFragment = this.fragment;
        Boolean bool = (Boolean) obj;
        // A null value fails here when unboxed.
        if (bool.booleanValue()) {
            NavigationFragment navigationFragment = loginPopupFragment.parentFragment;
            if (navigationFragment != null) {
                navigationFragment.applyExitTransition(loginPopupFragment);
            }
        }
    }
}
