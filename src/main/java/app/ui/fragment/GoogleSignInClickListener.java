/*
 * Click handler on the login popup that builds Google sign-in options, gets the sign-in intent
 * from a client tied to the fragment's activity, and launches it on MainActivity.instance so the
 * result returns to that activity with request code 1609.
 */
package app.ui.fragment;

import android.content.Intent;
import android.view.View;
import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.brirotix.app.MainActivity;
import com.brirotix.app.R;

public final class GoogleSignInClickListener implements View.OnClickListener {
    public final LoginPopupFragment fragment;

    public   GoogleSignInClickListener(LoginPopupFragment loginPopupFragment) {
        this.fragment = loginPopupFragment;
    }

    @Override
    public final void onClick(View view) {
        Fragment loginFragment = this.fragment;
        // The client id comes from string resources and is the server client id the id token is
        // requested for; email and profile scopes are added.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(loginFragment.getString(R.string.googleClientId))
                .requestEmail()
                .requestProfile()
                .build();
        // requireActivity throws when the fragment is not attached, so a click after detach fails
        // here.
        FragmentActivity activity = loginFragment.requireActivity();
        Intent signInIntent = GoogleSignIn.getClient(activity, options).getSignInIntent();
        // When MainActivity.instance is null, the intent is built but never launched and the click
        // has no visible effect.
        ComponentActivity componentActivity = MainActivity.instance;
        if (componentActivity != null) {
            componentActivity.startActivityForResult(signInIntent, 1609);
        }
    }
}
