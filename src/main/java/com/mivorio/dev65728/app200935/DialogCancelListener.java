/*
 * Dialog button handler that only cancels the dialog; the stored activity is not used by the
 * click.
 */
package com.mivorio.dev65728.app200935;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener{
    final Pdf4601 activity;
    
    DialogCancelListener(Pdf4601 activity){
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
