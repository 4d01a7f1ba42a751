/*
 * Reacts to a chip selection in a parameter row by passing the checked chip's id, as an integer
 * value, to the enclosing MtOptionsFragment under the bound option's title.
 */
package app.ui.holder;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.data.SettingOption;
import app.ui.fragment.MtOptionsFragment;

import com.google.android.material.chip.ChipGroup;

import kotlin.jvm.internal.Intrinsics;

public final class ChipIndexListener implements ChipGroup.OnCheckedChangeListener {
    public final MtParameterViewHolder owner;

    @Override // com.google.android.material.chip.ChipGroup.OnCheckedChangeListener
    public final void onCheckedChanged(ChipGroup chipGroup, int i) {
        SettingOption settingOption;
        MtParameterViewHolder this$0 = this.owner;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // A negative id, which ChipGroup reports when no chip is checked, is ignored. So is a row
        // with no option bound.
        if (i >= 0 && (settingOption = this$0.currentItem) != null) {
            // Any exception thrown while finding the fragment or updating the value is swallowed,
            // so the check change has no effect in that case.
            try {
                View view = this$0.itemView;
                Intrinsics.checkNotNullExpressionValue(view, "itemView");
                ((MtOptionsFragment) FragmentManager.findFragment(view)).updateParamInt(settingOption.title, i);
            } catch (Exception unused) {
            }
        }
    }

    public ChipIndexListener(MtParameterViewHolder mtParameterViewHolder) {
        this.owner = mtParameterViewHolder;
    }
}
