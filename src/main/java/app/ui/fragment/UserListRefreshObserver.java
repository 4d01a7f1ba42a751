package app.ui.fragment;

import com.brirotix.app.ui.list.UserList;

/**
 * Every update refreshes the whole user adapter, whatever value arrives.
 */
public final class UserListRefreshObserver implements h.p.q {
    public final UserList list;

    public   UserListRefreshObserver(UserList userList) {
        this.list = userList;
    }

    @Override
    public final void a(Object obj) {
        UserList userList = this.list;
        userList.userAdapter.refreshUsers();
    }
}
