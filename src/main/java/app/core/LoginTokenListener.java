/*
 * Receives the result of a token request and, on success with a non-null token, hands it to an IO
 * coroutine for registration. Failures and null results are dropped with no logging or retry. The
 * listener is stateless, so one shared instance is used.
 */
package app.core;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlin.coroutines.EmptyCoroutineContext;

public final class LoginTokenListener implements OnCompleteListener<String> {
    public static final LoginTokenListener instance = new LoginTokenListener();

    @Override
    public final void onComplete(Task<String> task) {
        if (task.isSuccessful()) {
            Log.d(null, "Got token at login");
            String token = task.getResult();
            if (token != null) {
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> RegisterFcmTokenContinuationKt.registerFcmTokenContinuation(token, continuation));
            }
        }
    }
}
