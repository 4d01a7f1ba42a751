/*
 * Records that the user skipped login, then opens the main activity and finishes onboarding so
 * Back does not return to it.
 */
package app.core;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import app.data.AppPreferences;

import com.brirotix.app.MainActivity;
import com.brirotix.app.OnboardingActivity;

public final class SkipLoginClickListener implements View.OnClickListener {
    public final OnboardingActivity activity;

    @Override
    public final void onClick(View v) {
        AppPreferences preferences = AppPreferences.Companion.getInstance();
        SharedPreferences.Editor editor = preferences.getPreferences().edit();
        editor.putString("loginType", "skip");
        // commit writes synchronously, so the choice is stored before the main activity starts and
        // can read it.
        editor.commit();
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    public SkipLoginClickListener(OnboardingActivity activity) {
        this.activity = activity;
    }
}
