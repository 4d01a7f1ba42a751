package app.ui.holder;

import android.view.View;

import app.data.User;
import app.ui.fragment.NavigationFragment;

public final class ItemSelectClickListener implements View.OnClickListener {
    public final UserHeaderHolder owner;

    public ItemSelectClickListener(UserHeaderHolder userHeaderHolder) {
        this.owner = userHeaderHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        UserHeaderHolder owner = this.owner;
        User user = owner.user;
        // Nothing happens until a user is bound. The id is read at click time, so a rebound holder
        // opens its current user.
        if (user != null) {
            int userId = user.id;
            View itemView = owner.itemView;
            ((NavigationFragment) h.i.a.p(itemView)).showUser(userId);
        }
    }
}
