/*
 * Dismisses the dialog given at construction on any click of the view it is attached to, whichever
 * view that is.
 */
package listeners;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses the dialog on click. kind tells which button of the dialog it serves.
 */
public final class DialogCloseListener implements View.OnClickListener {
    public final Dialog dialog;
    public final int kind;

    public DialogCloseListener(Dialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
