/*
 * Handles the finished Google sign-in task. A successful account with an ID token starts an IO
 * coroutine that logs in with that token for the start activity. A failed task, a missing account
 * or a missing token instead sends the activity back to onboarding.
 */
package app.core;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.brirotix.app.StartActivity;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlin.coroutines.EmptyCoroutineContext;

public final class GoogleSignInCompleteListener implements OnCompleteListener<GoogleSignInAccount> {
    public final StartActivity activity;

    @Override
    public final void onComplete(Task<GoogleSignInAccount> task) {
        // getResult is only called on success, because on a failed task it throws instead of
        // returning.
        GoogleSignInAccount account = task.isSuccessful() ? task.getResult() : null;
        Job job = null;
        if (account != null) {
            String token = account.getIdToken();
            if (token != null) {
                job = BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> ProviderLoginContinuationKt.providerLoginContinuation(token, activity, continuation));
            }
        }
        // job stays null on every path that did not launch the login, making it the single signal
        // for the fallback.
        if (job == null) {
            activity.openOnboarding();
        }
    }

    public GoogleSignInCompleteListener(StartActivity activity) {
        this.activity = activity;
    }
}
