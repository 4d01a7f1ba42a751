/*
 * Saves an edited profile name. When the fragment reports the name as valid, the text of the
 * editName field becomes the current user's name in memory. The name is then sent as a JSON object
 * with a single name key to a profile-save coroutine on the IO dispatcher, and the fragment
 * navigates back. An invalid name leaves everything unchanged.
 */
package app.ui.fragment;

import android.view.View;
import android.widget.TextView;

import app.data.User;
import app.data.UserRepository;

import com.brirotix.app.R;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public final class NameEditClickListener implements View.OnClickListener {
    public final ProfileEditFragment fragment;

    public NameEditClickListener(ProfileEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        try {
            ProfileEditFragment this_ = this.fragment;
            Intrinsics.checkNotNullParameter(this_, "this$0");
            if (this_.isNameValid()) {
                String newName = ((TextView) this_.requireView().findViewById(R.id.editName)).getText().toString();
                User user = UserRepository.currentUser;
                // With a null currentUser, the in-memory name is not updated, yet the save
                // coroutine is still launched.
                if (user != null) {
                    Intrinsics.checkNotNullParameter(newName, "newName");
                    Intrinsics.checkNotNullParameter(newName, "<set-?>");
                    user.setName(newName);
                }
                JSONObject put = new JSONObject().put("name", newName);
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (scope, continuation) -> SaveProfileEditsCoroutineKt.saveProfileEditsCoroutine(put, continuation));
                // navigateBack does not wait for the save, which runs in its own new coroutine
                // scope.
                this_.navigateBack();
            }
        } catch (Throwable undeclared) {
            // Any throwable, including a checked JSONException from put, is passed on unchanged
            // through rethrow.
            throw rethrow(undeclared);
        }
    }

    // rethrows checked exceptions (JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
