/*
 * Hands the held scene to the create screen. It stores the scene as CreateFragment's pending
 * ambience before switching to the create section, so the value is already set when that section
 * is selected.
 */
package app.ui.fragment;

import android.view.View;

import com.brirotix.app.R;
import com.brirotix.app.ui.component.BrirotixNavigation;
import com.brirotix.app.ui.fragment.CreateFragment;

import app.data.SceneData;

public final class ApplyClick implements View.OnClickListener {
    public final SceneData ambience;

    @Override
    public final void onClick(View v) {
        CreateFragment.Companion.setPendingAmbience(ambience);
        BrirotixNavigation.Companion.selectSectionRes(R.string.menu_create, false);
    }

    public ApplyClick(SceneData scene) {
        ambience = scene;
    }
}
