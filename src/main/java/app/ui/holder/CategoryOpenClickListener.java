/*
 * Click handler for a category row. If the row's holder has a category bound, it finds the
 * enclosing CategoriesFragment, records the holder as the opened one and, unless that fragment has
 * navigation disabled, opens a CategoryFragment for the category's id. A row with no category
 * bound ignores the click.
 */
package app.ui.holder;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.data.SlugSettings;
import app.ui.fragment.CategoriesFragment;
import app.ui.fragment.CategoryFragment;
import app.ui.fragment.NavigationFragment;

import kotlin.jvm.internal.Intrinsics;

public final class CategoryOpenClickListener implements View.OnClickListener {
    public final MtCategoryViewHolder owner;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MtCategoryViewHolder this$0 = this.owner;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        SlugSettings slugSettings = this$0.category;
        if (slugSettings != null) {
            View view2 = this$0.itemView;
            Intrinsics.checkNotNullExpressionValue(view2, "itemView");
            CategoriesFragment categoriesFragment = (CategoriesFragment) FragmentManager.findFragment(view2);
            int i = slugSettings.id;
            Intrinsics.checkNotNullParameter(this$0, "source");
            // The holder is recorded before the navigation check, so the fragment keeps the source
            // row even when navigation is disabled and no screen opens.
            categoriesFragment.setOpenedCategoryHolder(this$0);
            if (!categoriesFragment.navigationDisabled) {
                categoriesFragment.openFragment(new CategoryFragment(i, categoriesFragment), 3);
            }
        }
    }

    public CategoryOpenClickListener(MtCategoryViewHolder mtCategoryViewHolder) {
        this.owner = mtCategoryViewHolder;
    }
}
