/*
 * Flips the follow state of the user shown in a UserItemHolder, redraws the social grid at once,
 * then passes the new state to a background coroutine. The user comes from the shared
 * UserRepository, which is created here on first use if none exists yet.
 */
package app.ui.holder;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.data.User;
import app.data.UserRepository;
import app.ui.fragment.SocialFragment;
import app.ui.fragment.ToggleFollowCoroutineKt;
import app.ui.grid.SpacedGridRecyclerView;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class ItemToggleClickListener implements View.OnClickListener {
    public final UserItemHolder owner;

    public ItemToggleClickListener(UserItemHolder userItemHolder) {
        this.owner = userItemHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        UserItemHolder owner = this.owner;
        try {
            View itemView = owner.itemView;
            // The fragment is resolved first, so a missing host or wrong fragment type throws
            // before the user is touched, and the catch below then drops the whole click.
            SocialFragment fragment = (SocialFragment) FragmentManager.findFragment(itemView);
            int userId = owner.userId;
            UserRepository repository = UserRepository.instance;
            // Lazily creates and stores the shared repository; if find returns null for the id,
            // nothing is flipped or redrawn.
            if (repository == null) {
                repository = new UserRepository();
                UserRepository.instance = repository;
            }
            User user = repository.find(userId);
            if (user != null) {
                // The follow state is flipped before the coroutine starts and passed in as the
                // new value.
                boolean followed = user.toggleFollow();
                SpacedGridRecyclerView grid = fragment.socialList;
                // refreshItems runs only while the fragment still holds a grid.
                if (grid != null) {
                    grid.refreshItems();
                }
                // The coroutine gets the new follow value captured before launch, the user and the
                // fragment, and runs on the IO dispatcher in a scope of its own.
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (scope, continuation) -> ToggleFollowCoroutineKt.toggleFollow(followed, user, fragment, continuation));
            }
        } catch (Exception e) {
        }
    }
}
