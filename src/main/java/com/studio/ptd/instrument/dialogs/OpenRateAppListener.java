/*
 * Dialog button handler that opens the store page through RateAppLauncher, using the context it
 * was built with; it does not close the dialog itself.
 */
package com.studio.ptd.instrument.dialogs;

import android.content.Context;
import android.content.DialogInterface;

final class OpenRateAppListener implements DialogInterface.OnClickListener {
    final Context context;

    OpenRateAppListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RateAppLauncher.openStore(context);
    }
}
