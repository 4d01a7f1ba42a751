package app.core;

import android.view.View;
import android.widget.TextView;

import com.brirotix.app.OnboardingActivity;
import com.brirotix.app.R;

import kotlin.text.StringsKt;

public final class EmailLoginClickListener implements View.OnClickListener {
    public final OnboardingActivity activity;

    @Override
    public final void onClick(View v) {
        String email = ((TextView) activity.findViewById(R.id.emailEdit)).getText().toString();
        String password = ((TextView) activity.findViewById(R.id.passwordEdit)).getText().toString();
        if (!StringsKt.isBlank(email) && !StringsKt.isBlank(password)) {
            c.e.a.d.a.Z(c.e.a.d.a.a(f.a.d0.b_3), null, 0, new EmailLoginTask(email, password, activity, null), 3, null);
        }
    }

    public EmailLoginClickListener(OnboardingActivity activity) {
        this.activity = activity;
    }
}
