/*
 * Starts the Facebook SDK login flow from the onboarding activity on click, requesting read access
 * to the user's email and public profile; no login result is handled in this listener.
 */
package app.core;

import android.view.View;

import com.facebook.login.LoginManager;
import com.brirotix.app.OnboardingActivity;

import java.util.Arrays;
import java.util.List;

public final class FacebookLoginClickListener implements View.OnClickListener {
    public final OnboardingActivity activity;

    @Override
    public final void onClick(View v) {
        LoginManager loginManager = LoginManager.getInstance();
        List<String> permissions = Arrays.asList("email", "public_profile");
        loginManager.logInWithReadPermissions(activity, permissions);
    }

    public FacebookLoginClickListener(OnboardingActivity activity) {
        this.activity = activity;
    }
}
