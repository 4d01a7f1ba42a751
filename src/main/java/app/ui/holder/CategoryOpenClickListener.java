package app.ui.holder;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.data.SlugSettings;
import app.ui.fragment.CategoriesFragment;
import app.ui.fragment.CategoryFragment;
import app.ui.fragment.NavigationFragment;

/**
 * Opens the category screen for the owner's category. Nothing happens before a category is bound.
 */
public final class CategoryOpenClickListener implements View.OnClickListener {
    public final MtCategoryViewHolder owner;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MtCategoryViewHolder owner = this.owner;
        SlugSettings category = owner.category;
        if (category != null) {
            View itemView = owner.itemView;
            CategoriesFragment categoriesFragment = (CategoriesFragment) FragmentManager.findFragment(itemView);
            int categoryId = category.id;
            // The holder is stored as openedCategoryHolder even when navigation is disabled and no
            // screen is pushed.
            categoriesFragment.setOpenedCategoryHolder(owner);
            if (!categoriesFragment.navigationDisabled) {
                // The new screen gets the category's id.
                categoriesFragment.openFragment(new CategoryFragment(categoryId, categoriesFragment), 3);
            }
        }
    }

    public CategoryOpenClickListener(MtCategoryViewHolder mtCategoryViewHolder) {
        this.owner = mtCategoryViewHolder;
    }
}
