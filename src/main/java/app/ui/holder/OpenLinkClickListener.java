/*
 * Opens the URL of the credit bound to a CreditsHolder with an ACTION_VIEW intent, so whichever
 * app handles that link shows it.
 */
package app.ui.holder;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import app.ui.adapter.CreditsAdapter;

public final class OpenLinkClickListener implements View.OnClickListener {
    public final CreditsHolder owner;
    public final ViewGroup root;

    public OpenLinkClickListener(CreditsHolder creditsHolder, ViewGroup viewGroup) {
        this.owner = creditsHolder;
        this.root = viewGroup;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CreditsAdapter.Credit credit = this.owner.credit;
        // With no credit or no URL the click is ignored; the activity is started from the context
        // of the root view given at construction.
        if (credit != null) {
            String url = credit.url;
            if (url != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                this.root.getContext().startActivity(intent);
            }
        }
    }
}
