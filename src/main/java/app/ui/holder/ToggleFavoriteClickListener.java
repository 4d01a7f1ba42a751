package app.ui.holder;

import android.view.View;

import app.data.User;

public final class ToggleFavoriteClickListener implements View.OnClickListener {
    public final UserHeaderHolder owner;

    public ToggleFavoriteClickListener(UserHeaderHolder userHeaderHolder) {
        this.owner = userHeaderHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        UserHeaderHolder owner = this.owner;
        User user = owner.user;
        if (user != null) {
            // The follow state is read once before the coroutine starts, so the button and the
            // request use the same pre-click value.
            boolean followed = user.isFollowed();
            owner.updateFollowButton(followed);
            c.e.a.d.a.Z(c.e.a.d.a.a(f.a.d0.b_3), null, 0, new ToggleFollowHeaderCoroutine(followed, user, owner, null), 3, null);
        }
    }
}
