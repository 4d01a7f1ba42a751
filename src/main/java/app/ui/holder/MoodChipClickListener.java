/*
 * Makes one chip in a search header the only checked mood filter and passes the matching mood tag
 * to the search adapter.
 */
package app.ui.holder;

import android.view.View;

import app.ui.adapter.AmbienceSearchAdapter;
import com.google.android.material.chip.Chip;
import com.brirotix.app.R;

import kotlin.jvm.internal.Intrinsics;

public final class MoodChipClickListener implements View.OnClickListener {
    public final SearchHeaderHolder owner;
    public final AmbienceSearchAdapter adapter;
    public final Chip chip;

    public MoodChipClickListener(SearchHeaderHolder searchHeaderHolder, AmbienceSearchAdapter ambienceSearchAdapter, Chip chip) {
        this.owner = searchHeaderHolder;
        this.adapter = ambienceSearchAdapter;
        this.chip = chip;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SearchHeaderHolder owner = this.owner;
        AmbienceSearchAdapter adapter = this.adapter;
        Chip selected = this.chip;
        // Every chip in the header is visited: the clicked chip is checked and raised to elevation
        // 10, and every other chip is unchecked at elevation 0.
        for (Chip chip : owner.chips) {
            chip.setChecked(Intrinsics.areEqual(chip, selected));
            chip.setElevation(Intrinsics.areEqual(chip, selected) ? 10.0F : 0.0F);
        }
        String mood;
        // Maps the chip's view id to a tag string; any id not listed gives a null tag.
        switch (selected.getId()) {
            case R.id.adventureButton:
                mood = "adventure";
                break;
            case R.id.chillButton:
                mood = "chill";
                break;
            case R.id.focusButton:
                mood = "focus";
                break;
            case R.id.meditateButton:
                mood = "meditate";
                break;
            case R.id.sleepButton:
                mood = "sleep";
                break;
            default:
                mood = null;
                break;
        }
        // The adapter is reset only when the tag changes, so tapping the chip that is already
        // selected, such as chill while the tag is "chill", leaves the list as it is.
        if (!Intrinsics.areEqual(mood, adapter.tag)) {
            adapter.tag = mood;
            adapter.reset();
        }
    }
}
