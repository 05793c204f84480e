/*
 * Runs one of four portal actions for a click, chosen by the action code fixed at construction. 0
 * reloads the web view, 1 finishes with the activity's loggedIn value, 2 sets refreshing and
 * dismisses the progress dialog, and any other value finishes with true.
 */
package app.widget;

import android.view.View;

import cn.welnoro.qinghe.PortalActivity;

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
                this.activity.webView.reload();
                return;
            case 1:
                this.activity.finishWithResult(this.activity.loggedIn);
                return;
            // Expects progressDialog to be set when this action is used.
            case 2:
                this.activity.refreshing = true;
                this.activity.progressDialog.dismiss();
                return;
            default:
                this.activity.finishWithResult(true);
                return;
        }
    }
}
