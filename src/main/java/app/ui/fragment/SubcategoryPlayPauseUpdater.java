/*
 * Observer of a play-state string that walks every child row currently attached to the subcategory
 * list and refreshes the play/pause button found in each, ignoring the string's value.
 */
package app.ui.fragment;

import androidx.lifecycle.Observer;
import com.brirotix.app.R;
import com.brirotix.app.ui.component.PlayPauseButton;
import com.brirotix.app.ui.list.MtSubcategoriesList;

public final class SubcategoryPlayPauseUpdater implements Observer {
    public final MtSubcategoriesList list;

    public   SubcategoryPlayPauseUpdater(MtSubcategoriesList mtSubcategoriesList) {
        this.list = mtSubcategoriesList;
    }

    @Override
    public final void onChanged(Object obj) {
        MtSubcategoriesList mtSubcategoriesList = this.list;
        String str = (String) obj;
        int childCount = mtSubcategoriesList.getChildCount();
        // An empty list skips the loop; otherwise it visits indexes 0 through childCount - 1, so 3
        // rows give 0, 1 and 2.
        if (childCount > 0) {
            int i = 0;
            while (true) {
                int i2 = i + 1;
                // Rows without a subcatPlayPause view are skipped.
                PlayPauseButton playPauseButton = (PlayPauseButton) mtSubcategoriesList.getChildAt(i).findViewById(R.id.subcatPlayPause);
                if (playPauseButton != null) {
                    playPauseButton.updateState();
                }
                if (i2 >= childCount) {
                    return;
                }
                i = i2;
            }
        }
    }
}
