package app.ui.holder;

import android.view.View;
import android.view.ViewPropertyAnimator;

import app.data.MtCategoryRepository;
import app.data.SlugSettings;

/**
 * Toggles a subcategory on tap, recomputes which parent categories are enabled, and fades the view
 * to match.
 */
public final class SelectionToggleListener implements View.OnClickListener {
    public final MtSubcategoryViewHolder owner;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MtSubcategoryViewHolder owner = this.owner;
        int index = 0;
        SlugSettings subcategory = owner.subcategory;
        if (subcategory != null) {
            // An item with parentId 0 is never toggled and only has its alpha refreshed.
            if (subcategory.parentId != 0) {
                subcategory.enabled = !subcategory.enabled;
                // The repository instance must already exist at this point.
                MtCategoryRepository repository = MtCategoryRepository.instance;
                // recount the enabled subcategories and mark their parents
                repository.loadCount = 0;
                // Parents are cleared first, so a parent ends up enabled only if an enabled child
                // points at it. Example: two children of parent 5, one enabled, gives loadCount 1
                // and parent 5 enabled.
                SlugSettings[] parents = repository.parentCategories;
                int parentCount = parents.length;
                for (int i = 0; i < parentCount; i++) {
                    parents[i].enabled = false;
                }
                SlugSettings[] categories = repository.categories;
                int categoryCount = categories.length;
                while (index < categoryCount) {
                    SlugSettings category = categories[index];
                    index++;
                    if (category.enabled && category.parentId != 0) {
                        repository.loadCount++;
                        SlugSettings parent = repository.categoriesById.get(category.parentId);
                        if (parent != null) {
                            parent.enabled = true;
                        }
                    }
                }
                // The count is published only after the full recount.
                MtCategoryRepository.categoryCountLiveData.setValue(repository.loadCount);
            }
            // A 100 ms fade to alpha 1 when enabled and to alpha 0 otherwise.
            ViewPropertyAnimator animator = view.animate().setDuration(100);
            float alpha = 0.0f;
            if (subcategory.enabled) {
                alpha = 1.0f;
            }
            animator.alpha(alpha).start();
        }
    }

    public SelectionToggleListener(MtSubcategoryViewHolder mtSubcategoryViewHolder) {
        this.owner = mtSubcategoryViewHolder;
    }
}
