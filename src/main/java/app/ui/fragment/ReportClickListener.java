package app.ui.fragment;

import android.view.View;

import com.brirotix.app.R;

/**
 * Starts SendReportTask and shows the thanks notice on click.
 */
public final class ReportClickListener implements View.OnClickListener {
    public final ReportFragment owner;

    public final View view;

    @Override
    public final void onClick(View v) {
        c.e.a.d.a.Z(c.e.a.d.a.a(f.a.d0.b_3), null, 0, new SendReportTask(owner, view, null), 3, null);
        // The notice is shown without checking any result from the report call above.
        owner.showNotice(R.string.report_thanks, R.string.ok, new ReportThanksCallback(owner));
    }

    public ReportClickListener(ReportFragment reportFragment, View view) {
        owner = reportFragment;
        this.view = view;
    }
}
