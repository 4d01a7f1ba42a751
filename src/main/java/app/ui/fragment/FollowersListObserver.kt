/*
 * Observes an array of scenes. In user adapter mode 1 it refreshes the whole user list; in other
 * modes it refreshes only the header. When mode 1 gets non-null data, it also stops the owner's
 * refresh spinner.
 */
package app.ui.fragment

import androidx.lifecycle.Observer
import app.data.SceneData
import app.ui.adapter.CollectionAdapter
import com.brirotix.app.ui.list.UserList

class FollowersListObserver(
	private val list: UserList,
	private val owner: UserFragment)
	: Observer<Array<SceneData>> {

	override fun onChanged(scenes: Array<SceneData>?) {
		if (list.userAdapter.mode == 1) {
			list.userAdapter.refresh()
		} else {
			list.userAdapter.refreshHeader()
		}

		val adapter = list.adapter as CollectionAdapter
		if (adapter.mode == 1 &&
			scenes != null) {

			owner.refreshLayout?.isRefreshing = false
		}
	}
}
