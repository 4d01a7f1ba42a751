/*
 * On click, builds Google sign-in options that request an ID token for the app's client id plus
 * email and profile, then launches the sign-in screen for a result.
 */
package app.core;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.brirotix.app.OnboardingActivity;
import com.brirotix.app.R;

public final class GoogleSignInClickListener implements View.OnClickListener {
    public final OnboardingActivity activity;

    @Override
    public final void onClick(View v) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.googleClientId))
                .requestEmail()
                .requestProfile()
                .build();
        Intent intent = GoogleSignIn.getClient(activity, options).getSignInIntent();
        // The request code is how the activity's onActivityResult tells this sign-in result apart
        // from others, so any code matching it there must change with it.
        activity.startActivityForResult(intent, 1609);
    }

    public GoogleSignInClickListener(OnboardingActivity activity) {
        this.activity = activity;
    }
}
