/*
 * Click handler of the contact form that, once the form is valid, builds a feedback message and
 * sends it with the entered email on an IO coroutine, then opens a sending dialog at once. The
 * message starts with the typed text. It adds the user's id, name, email and content counts when a
 * user is logged in, and debug info when the bug checkbox is ticked.
 */
package app.ui.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import app.core.Utils;
import app.data.SceneData;
import app.data.LoggedInUser;
import app.data.User;
import app.data.UserRepository;
import com.brirotix.app.R;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class SendFeedbackClickListener implements View.OnClickListener {
    public final ContactFragment fragment;

    public   SendFeedbackClickListener(ContactFragment contactFragment) {
        this.fragment = contactFragment;
    }

    @Override
    public final void onClick(View view) {
        ContactFragment contactFragment = this.fragment;
        // An invalid form makes the click do nothing.
        if (contactFragment.isFormValid()) {
            // The email is captured as the view's CharSequence now, before the background send
            // starts.
            CharSequence text = ((TextView) contactFragment.requireView().findViewById(R.id.emailEdit)).getText();
            StringBuilder sb = new StringBuilder();
            View root = contactFragment.requireView();
            sb.append(((TextView) root.findViewById(R.id.messageEdit)).getText());
            LoggedInUser loggedInUser = UserRepository.currentUser;
            // Without a logged-in user, the message carries only the typed text and, if chosen,
            // system info.
            if (loggedInUser != null) {
                sb.append("\n\n\nUSER\n\n");
                StringBuilder sb2 = new StringBuilder();
                sb2.append("Id: ");
                sb2.append(loggedInUser.getUserId());
                sb2.append("\nName: ");
                sb2.append(loggedInUser.getName());
                sb2.append("\nEmail: ");
                sb2.append(loggedInUser.getEmail());
                sb2.append('\n');
                sb.append(sb2.toString());
                StringBuilder sb3 = new StringBuilder();
                SceneData[] sceneDataArr = (SceneData[]) loggedInUser.getAmbiences().getValue();
                int followingCount = 0;
                // Each count falls back to 0 while its live value is null; for example, a user
                // with 3 ambiences and no loaded favorites reads "3 ambiences, 0 favorites".
                sb3.append(sceneDataArr == null ? 0 : sceneDataArr.length);
                sb3.append(" ambiences, ");
                SceneData[] sceneDataArr2 = (SceneData[]) loggedInUser.getFavorites().getValue();
                sb3.append(sceneDataArr2 == null ? 0 : sceneDataArr2.length);
                sb3.append(" favorites\n");
                sb.append(sb3.toString());
                StringBuilder sb4 = new StringBuilder();
                User[] userArr = (User[]) loggedInUser.getFollowers().getValue();
                sb4.append(userArr == null ? 0 : userArr.length);
                sb4.append(" followers, following ");
                User[] userArr2 = (User[]) loggedInUser.getFollowing().getValue();
                if (userArr2 != null) {
                    followingCount = userArr2.length;
                }
                sb4.append(followingCount);
                sb4.append('\n');
                sb.append(sb4.toString());
            }
            if (((CheckBox) root.findViewById(R.id.bugCheckBox)).isChecked()) {
                // The header is appended before the debug info is gathered, so if gathering
                // throws, the exception is swallowed and only the header remains.
                try {
                    sb.append("\n\nSYSTEM INFO\n\n");
                    sb.append(Utils.Companion.getDebugInfo());
                } catch (Exception ignored) {
                }
            }
            String message = sb.toString();
            // The send runs in a new IO scope that is not tied to the fragment, so it is not
            // cancelled when the screen goes away.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (scope, continuation) -> new ContactSubmitCoroutine(text, message).run(continuation));
            // The dialog opens right after the launch, without waiting for the send to finish or
            // succeed.
            contactFragment.openDialogWithDefaultPadding(R.string.sending_message, R.string.ok, new ContactRefreshAction(contactFragment));
        }
    }
}
