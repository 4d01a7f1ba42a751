/*
 * Opens the page URL of the bound image result with an ACTION_VIEW intent, started from the
 * context of the holder's item view.
 */
package app.ui.holder;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.data.ImageSearch;

public final class OpenUrlClickListener implements View.OnClickListener {
    public final ImageResultHolder owner;

    public OpenUrlClickListener(ImageResultHolder imageResultHolder) {
        this.owner = imageResultHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ImageResultHolder owner = this.owner;
        ImageSearch.ImageResult result = owner.result;
        // With no bound result the click is ignored; otherwise pageUrl is parsed exactly as
        // stored.
        if (result != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.pageUrl));
            owner.itemView.getContext().startActivity(intent);
        }
    }
}
