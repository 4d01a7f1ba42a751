package app.ui.fragment;

import android.view.View;
import android.widget.TextView;

import app.data.User;
import app.data.UserRepository;

import com.brirotix.app.R;

import kotlin.jvm.internal.Intrinsics;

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
            int i = ProfileEditFragment.DEFAULT_MODE2;
            Intrinsics.e(this_, "this$0");
            // An invalid name leaves the screen open and changes nothing.
            if (this_.isNameValid()) {
                String newName = ((TextView) this_.v0().findViewById(R.id.editName)).getText().toString();
                User user = UserRepository.currentUser;
                // The in-memory user takes the new name at once, regardless of what the save
                // coroutine later does. With no current user, only the save is sent.
                if (user != null) {
                    Intrinsics.e(newName, "newName");
                    Intrinsics.e(newName, "<set-?>");
                    user.name = newName;
                }
                JSONObject put = new JSONObject().put("name", newName);
                SaveProfileEditsCoroutine jobclass = new SaveProfileEditsCoroutine(put, null);

                f.a.d0 dispatchers = f.a.d0.c;
                c.e.a.d.a.Z(c.e.a.d.a.a(f.a.d0.b_3), null, 0, jobclass, 3, null);
                // Navigation happens straight after launching the save, without waiting for it.
                this_.navigateBack();
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // rethrows checked exceptions (JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
