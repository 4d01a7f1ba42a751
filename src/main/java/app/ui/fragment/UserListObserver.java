package app.ui.fragment;

import com.brirotix.app.ui.list.UserList;

public final class UserListObserver implements h.p.q {
    public final UserList userList;

    public UserListObserver(UserList userList) {
        this.userList = userList;
    }

    @Override
    public final void a(Object obj) {
        this.userList.userAdapter.m();
    }
}
