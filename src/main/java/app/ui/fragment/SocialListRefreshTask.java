/*
 * Runnable that refreshes the items of a SocialFragment's social list whenever it runs.
 */
package app.ui.fragment;

import app.ui.grid.SpacedGridRecyclerView;

        /**
         * The refresh is skipped when the social list is null.
         */
        public final class SocialListRefreshTask implements Runnable {
    public final SocialFragment fragment;

    public   SocialListRefreshTask(SocialFragment socialFragment) {
        this.fragment = socialFragment;
    }

    @Override
    public final void run() {
        // Read at run time, so a list set after construction is the one refreshed.
        SpacedGridRecyclerView socialList = this.fragment.socialList;
        if (socialList != null) {
            socialList.refreshItems();
        }
    }
}
