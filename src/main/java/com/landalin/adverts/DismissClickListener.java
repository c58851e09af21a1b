/*
 * Click handler that dismisses the dialog it was built with, whatever view the click came from.
 */
package com.landalin.adverts;

import android.view.View;

import ui.AppDialog;

public final class DismissClickListener implements View.OnClickListener {
    public final AppDialog dialog;

    public DismissClickListener(final AppDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        dialog.dismiss();
    }
}
