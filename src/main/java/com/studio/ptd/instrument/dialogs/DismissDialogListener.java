/*
 * Dialog button handler that only cancels its dialog and does nothing else.
 */
package com.studio.ptd.instrument.dialogs;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
