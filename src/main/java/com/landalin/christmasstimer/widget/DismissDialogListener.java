/*
 * Click listener that dismisses the one AlertDialog it was given, whatever view was tapped.
 */
package com.landalin.christmasstimer.widget;

import android.app.AlertDialog;
import android.view.View;

public final class DismissDialogListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissDialogListener(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }

}
