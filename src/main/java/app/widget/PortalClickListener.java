package app.widget;

import android.view.View;

import cn.welnoro.qinghe.PortalActivity;

/**
 * Action 0 reloads the page, 1 finishes with the current loggedIn result, 2 sets refreshing and
 * dismisses the progress dialog, and any other value finishes reporting true.
 */
public final class PortalClickListener implements View.OnClickListener {
    public final int action;
    public final PortalActivity activity;

    public PortalClickListener(PortalActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                PortalActivity portalActivity = this.activity;
                portalActivity.webView.reload();
                return;
            case 1:
                PortalActivity portalActivity2 = this.activity;
                portalActivity2.finishWithResult(portalActivity2.loggedIn);
                return;
            case 2:
                PortalActivity portalActivity3 = this.activity;
                portalActivity3.refreshing = true;
                // Expects progressDialog to be set whenever this action runs.
                portalActivity3.progressDialog.dismiss();
                return;
            default:
                PortalActivity portalActivity4 = this.activity;
                int i = PortalActivity.resultCanceled;
                portalActivity4.finishWithResult(true);
                return;
        }
    }
}
