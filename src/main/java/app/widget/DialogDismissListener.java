/*
 * Clears the activity's progressDialog field when a dialog is dismissed, so the activity no longer
 * holds a dialog that has already closed.
 */
package app.widget;

import android.content.DialogInterface;

import cn.welnoro.qinghe.PortalActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final PortalActivity activity;

    public DialogDismissListener(PortalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.activity.progressDialog = null;
    }
}
