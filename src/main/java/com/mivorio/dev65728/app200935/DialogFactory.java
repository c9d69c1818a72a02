/*
 * Builds, but does not show, an indeterminate ProgressDialog carrying the please_wait string; the
 * caller shows and dismisses it.
 */
package com.mivorio.dev65728.app200935;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Builds the general purpose progress dialog.
 */
final class DialogFactory {
    private DialogFactory() {
    }

    static Dialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.please_wait));
        // Indeterminate, since no progress value is ever set on it.
        dialog.setIndeterminate(true);
        return dialog;
    }
}
