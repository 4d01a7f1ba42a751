/*
 * Submits the report in a coroutine on the IO dispatcher, so the click returns at once. The thanks
 * dialog opens without waiting for the submission to finish. ReportDismissCallback is given to the
 * dialog's OK button.
 */
package app.ui.fragment;

import android.view.View;

import com.brirotix.app.R;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Starts submitReportComment and shows the thanks notice on click.
 */
public final class ReportClickListener implements View.OnClickListener {
    public final ReportFragment owner;

    public final View view;

    @Override
    public final void onClick(View v) {
        // A new CoroutineScope is created for each click and not kept, so no code here can cancel
        // the submission.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> SubmitReportCommentTaskKt.submitReportComment(owner, view, continuation));
        owner.openDialogWithDefaultPadding(R.string.report_thanks, R.string.ok, new ReportDismissCallback(owner));
    }

    public ReportClickListener(ReportFragment reportFragment, View view) {
        owner = reportFragment;
        this.view = view;
    }
}
