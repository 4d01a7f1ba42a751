/*
 * Click handler on the login popup that starts a Facebook login from the popup fragment through
 * the shared LoginManager, asking for the email and public profile read permissions.
 */
package app.ui.fragment;

import android.view.View;
import com.facebook.login.LoginManager;
import java.util.List;
import java.util.Objects;
import kotlin.collections.CollectionsKt;

public final class FacebookLoginClickListener implements View.OnClickListener {
    public final LoginPopupFragment fragment;

    public   FacebookLoginClickListener(LoginPopupFragment loginPopupFragment) {
        this.fragment = loginPopupFragment;
    }

    @Override
    public final void onClick(View view) {
        LoginPopupFragment loginPopupFragment = this.fragment;
        LoginManager loginManager = LoginManager.getInstance();
        List<String> permissions = CollectionsKt.listOf("email", "public_profile");
        // If no LoginManager instance is returned, this throws a NullPointerException before any
        // login starts.
        Objects.requireNonNull(loginManager);
        // Validates the read permissions, builds the login request and starts it from the fragment.
        loginManager.logInWithReadPermissions(loginPopupFragment, permissions);
    }
}
