/*
 * Observer that ignores the value it receives and refreshes the user list's adapter on every
 * change.
 */
package app.ui.fragment;

import androidx.lifecycle.Observer;
import com.brirotix.app.ui.list.UserList;

public final class UserListRefreshObserver implements Observer {
    public final UserList list;

    public   UserListRefreshObserver(UserList userList) {
        this.list = userList;
    }

    @Override
    public final void onChanged(Object obj) {
        UserList userList = this.list;
        userList.getUserAdapter().refresh();
    }
}
