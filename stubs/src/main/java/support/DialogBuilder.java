// Stand-in for AndroidX AppCompat's AlertDialog.Builder (AndroidX is not served by any registry here).
package support;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import compat.DialogParams;

/** Builds a title-less Dialog that shows params.view. */
public final class DialogBuilder {
    public final Context context;
    public final DialogParams params = new DialogParams();

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public Dialog create() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(params.view);
        return dialog;
    }
}
