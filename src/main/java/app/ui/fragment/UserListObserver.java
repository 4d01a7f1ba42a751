/*
 * On each observed change, tells the user list's adapter to redraw all its rows; the changed value
 * itself is not read.
 */
package app.ui.fragment;

import androidx.lifecycle.Observer;
import com.brirotix.app.ui.list.UserList;

public final class UserListObserver implements Observer {
    public final UserList userList;

    public UserListObserver(UserList userList) {
        this.userList = userList;
    }

    @Override
    public final void onChanged(Object obj) {
        this.userList.getUserAdapter().notifyDataSetChanged();
    }
}
