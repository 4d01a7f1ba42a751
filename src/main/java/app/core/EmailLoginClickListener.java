/*
 * Reads the email and password fields on click. Only if both contain a non-whitespace character
 * does it start an IO coroutine that submits them together with the activity; blank input does
 * nothing and shows no message.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import com.brirotix.app.OnboardingActivity;
import com.brirotix.app.R;

import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlin.coroutines.EmptyCoroutineContext;

public final class EmailLoginClickListener implements View.OnClickListener {
    public final OnboardingActivity activity;

    @Override
    public final void onClick(View v) {
        // Both fields are read on the click's thread before the coroutine starts, so the
        // background work receives fixed strings and never touches the views.
        String email = ((TextView) activity.findViewById(R.id.emailEdit)).getText().toString();
        String password = ((TextView) activity.findViewById(R.id.passwordEdit)).getText().toString();
        // isBlank treats empty and whitespace-only text alike, so "   " counts as missing.
        if (!StringsKt.isBlank(email) && !StringsKt.isBlank(password)) {
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> OnboardingCredentialsContinuationKt.onboardingCredentialsContinuation(email, password, activity, continuation));
        }
    }

    public EmailLoginClickListener(OnboardingActivity activity) {
        this.activity = activity;
    }
}
