/*
 * Handles the rate dialog's button: it records in preferences that the user chose to rate, then
 * opens the store page.
 */
package com.studio.ptd.instrument;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.studio.ptd.instrument.dialogs.RateAppLauncher;

class RateDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final SharedPreferences.Editor editor;

    RateDialogListener(MainActivity mainActivity, SharedPreferences.Editor editor) {
        activity = mainActivity;
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the flag is set before the store opens.
        editor.putBoolean("key_rated_app",true);
        editor.apply();
        RateAppLauncher.openStore(activity);
    }
}
