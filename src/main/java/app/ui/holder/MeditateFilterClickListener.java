/*
 * Selects the "meditate" mood on its MoodChoiceHolder each time the bound view is clicked; the
 * clicked view is not used.
 */
package app.ui.holder;

import android.view.View;

public final class MeditateFilterClickListener implements View.OnClickListener {
    public final MoodChoiceHolder owner;

    public MeditateFilterClickListener(MoodChoiceHolder moodChoiceHolder) {
        this.owner = moodChoiceHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.owner.selectMood("meditate");
    }
}
