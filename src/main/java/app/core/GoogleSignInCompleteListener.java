package app.core;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.brirotix.app.StartActivity;

import f.a.t0;

public final class GoogleSignInCompleteListener implements OnCompleteListener<GoogleSignInAccount> {
    public final StartActivity activity;

    @Override
    public final void onComplete(Task<GoogleSignInAccount> task) {
        GoogleSignInAccount account = task.getResult();
        t0 job = null;
        if (account != null) {
            String token = account.getIdToken();
            if (token != null) {
                job = c.e.a.d.a.Z(c.e.a.d.a.a(f.a.d0.b_3), null, 0, new GoogleLoginTask(token, activity, null), 3, null);
            }
        }
        if (job == null) {
            activity.openOnboarding();
        }
    }

    public GoogleSignInCompleteListener(StartActivity activity) {
        this.activity = activity;
    }
}
