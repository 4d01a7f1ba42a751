package app.ui.holder;

import android.view.View;

import app.data.SlugSettings;
import app.ui.fragment.CategoriesFragment;
import app.ui.fragment.CategoryFragment;
import app.ui.fragment.NavigationFragment;

import j.j.b.d;

/**
 * Opens the category screen for the owner's category. Nothing happens before a category is bound.
 */
public final class PlayClickListener implements View.OnClickListener {
    public final MtCategoryViewHolder owner;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MtCategoryViewHolder this$0 = this.owner;
        d.e(this$0, "this$0");
        SlugSettings slugSettings = this$0.category;
        if (slugSettings != null) {
            View view2 = this$0.itemView;
            d.d(view2, "itemView");
            CategoriesFragment categoriesFragment = (CategoriesFragment) h.i.a.p(view2);
            int i = slugSettings.minPlays;
            d.e(this$0, "source");
            // The holder is stored as tabAdapter even when navigation is disabled and no screen is
            // pushed.
            categoriesFragment.tabAdapter = this$0;
            if (!categoriesFragment.navigationDisabled) {
                // The new screen gets the category's minPlays value.
                NavigationFragment.pushScreen$default(categoriesFragment, new CategoryFragment(i, categoriesFragment), 3, false, 4, null);
            }
        }
    }

    public PlayClickListener(MtCategoryViewHolder mtCategoryViewHolder) {
        this.owner = mtCategoryViewHolder;
    }
}
