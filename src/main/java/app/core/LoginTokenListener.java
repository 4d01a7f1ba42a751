package app.core;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class LoginTokenListener implements OnCompleteListener<String> {
    public static final LoginTokenListener instance = new LoginTokenListener();

    @Override
    public final void onComplete(Task<String> task) {
        if (task.isSuccessful()) {
            Log.d(null, "Got token at login");
            String token = task.getResult();
            if (token != null) {
                c.e.a.d.a.Z(c.e.a.d.a.a(f.a.d0.b_3), null, 0, new TokenLoginTask(token, null), 3, null);
            }
        }
    }
}
