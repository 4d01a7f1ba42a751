package app.ui.holder;

import android.view.View;

import app.data.User;
import app.data.UserRepository;
import app.ui.fragment.SocialFragment;
import app.ui.fragment.ToggleFollowCoroutine;
import app.ui.grid.SpacedGridRecyclerView;

public final class ItemToggleClickListener implements View.OnClickListener {
    public final UserItemHolder owner;

    public ItemToggleClickListener(UserItemHolder userItemHolder) {
        this.owner = userItemHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        UserItemHolder owner = this.owner;
        // Any exception is caught and ends the click, including a failed cast when the host is not
        // a SocialFragment.
        try {
            View itemView = owner.itemView;
            SocialFragment fragment = (SocialFragment) h.i.a.p(itemView);
            int userId = owner.userId;
            // The repository singleton is created here if no instance exists yet.
            UserRepository repository = UserRepository.instance;
            if (repository == null) {
                repository = new UserRepository();
                UserRepository.instance = repository;
            }
            User user = repository.find(userId);
            if (user != null) {
                // The follow state is captured before the coroutine starts and passed in as the
                // pre-click value.
                boolean followed = user.isFollowed();
                SpacedGridRecyclerView grid = fragment.grid;
                // q0 runs only while the fragment still holds a grid.
                if (grid != null) {
                    grid.q0();
                }
                c.e.a.d.a.Z(c.e.a.d.a.a(f.a.d0.b_3), null, 0, new ToggleFollowCoroutine(followed, user, fragment, null), 3, null);
            }
        } catch (Exception e) {
        }
    }
}
