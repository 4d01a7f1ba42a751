/*
 * Toggles a subcategory on tap and keeps the shared MtCategoryRepository in step. After flipping
 * the entry's enabled flag, it clears all parent flags and recounts the enabled entries that have
 * a parent. It re-enables each parent with at least one enabled child and publishes the count
 * through categoryCountLiveData. Finally the tapped view fades to full or zero opacity to match
 * the flag.
 */
package app.ui.holder;

import android.view.View;
import android.view.ViewPropertyAnimator;

import app.data.MtCategoryRepository;
import app.data.SlugSettings;

import kotlin.jvm.internal.Intrinsics;

public final class SelectionToggleListener implements View.OnClickListener {
    public final MtSubcategoryViewHolder owner;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MtSubcategoryViewHolder this$0 = this.owner;
        int i = 0;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        SlugSettings slugSettings = this$0.subcategory;
        if (slugSettings != null) {
            // Entries with parentId 0 are never toggled; for them only the fade below runs,
            // showing the current flag.
            if (slugSettings.parentId != 0) {
                boolean z = !slugSettings.enabled;
                slugSettings.enabled = z;
                MtCategoryRepository.Companion companion = MtCategoryRepository.Companion;
                MtCategoryRepository repository = MtCategoryRepository.instance;
                // The repository instance must already exist, or this check throws before any
                // recount.
                Intrinsics.checkNotNull(repository);
                // recount the enabled subcategories and mark their parents
                repository.loadCount = 0;
                SlugSettings[] slugSettingsArr = repository.parentCategories;
                int length = slugSettingsArr.length;
                // Parents are cleared first so that a parent whose last enabled child was just
                // turned off ends up disabled.
                for (int i2 = 0; i2 < length; i2++) {
                    slugSettingsArr[i2].enabled = false;
                }
                SlugSettings[] slugSettingsArr2 = repository.categories;
                int length2 = slugSettingsArr2.length;
                while (i < length2) {
                    SlugSettings slugSettings2 = slugSettingsArr2[i];
                    i++;
                    // Example: children A and B under parent 5 and C under parent 7, with A and C
                    // enabled, give loadCount 2 and enable parents 5 and 7 only.
                    if (slugSettings2.enabled && slugSettings2.parentId != 0) {
                        repository.loadCount++;
                        SlugSettings slugSettings3 = repository.categoriesById.get(slugSettings2.parentId);
                        // A child whose parent id has no entry in categoriesById still counts but
                        // marks no parent.
                        if (slugSettings3 != null) {
                            slugSettings3.enabled = true;
                        }
                    }
                }
                MtCategoryRepository.categoryCountLiveData.setValue(repository.loadCount);
            }
            // The fade lasts 100 milliseconds and reads the flag after any toggle.
            ViewPropertyAnimator duration = view.animate().setDuration(100);
            float f = 0.0f;
            if (slugSettings.enabled) {
                f = 1.0f;
            }
            duration.alpha(f).start();
        }
    }

    public SelectionToggleListener(MtSubcategoryViewHolder mtSubcategoryViewHolder) {
        this.owner = mtSubcategoryViewHolder;
    }
}
