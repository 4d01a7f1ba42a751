/*
 * Handles taps on a user header by flipping the bound user's follow state, animating the holder to
 * match, and then running toggleFollow with that state in the background.
 */
package app.ui.holder;

import android.view.View;

import app.data.User;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class FollowToggleClickListener implements View.OnClickListener {
    public final UserHeaderHolder owner;

    public FollowToggleClickListener(UserHeaderHolder userHeaderHolder) {
        this.owner = userHeaderHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        UserHeaderHolder owner = this.owner;
        User user = owner.user;
        // With no user bound, the click is ignored.
        if (user != null) {
            // The follow state is flipped once before the coroutine starts, so the button and the
            // request use the same new value.
            boolean followed = user.toggleFollow();
            owner.animateFollowState(followed);
            // A new CoroutineScope on the IO dispatcher runs toggleFollow off the main thread, and
            // nothing here cancels it if the view goes away.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (scope, continuation) -> ToggleFollowTaskKt.toggleFollow(followed, user, owner, continuation));
        }
    }
}
