package app.ui.holder;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.data.SettingOption;
import app.ui.fragment.MtOptionsFragment;

import com.google.android.material.chip.ChipGroup;

/**
 * Passes the checked chip's id as the integer value of the owner's current setting, keyed by the
 * setting's title.
 */
public final class ChipIndexListener implements ChipGroup.OnCheckedChangeListener {
    public final MtParameterViewHolder owner;

    @Override // com.google.android.material.chip.ChipGroup.OnCheckedChangeListener
    public final void onCheckedChanged(ChipGroup chipGroup, int checkedId) {
        SettingOption settingOption;
        MtParameterViewHolder owner = this.owner;
        // Negative ids (no chip checked) and an unbound item are ignored.
        if (checkedId >= 0 && (settingOption = owner.currentItem) != null) {
            // Any exception during the update is dropped, so a failed update shows no error.
            try {
                View view = owner.itemView;
                ((MtOptionsFragment) FragmentManager.findFragment(view)).updateParamInt(settingOption.title, checkedId);
            } catch (Exception e) {
            }
        }
    }

    public ChipIndexListener(MtParameterViewHolder mtParameterViewHolder) {
        this.owner = mtParameterViewHolder;
    }
}
