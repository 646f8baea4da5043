/*
 * Shows a two-button rating dialog, and separately opens this app's store page by its package
 * name. It tries a market: link first, then the web base link with the package appended.
 */
package com.studio.ptd.instrument.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ptdstudio.moderncajon.R;

/**
 * Asks the user to rate the app, and opens this app's own store page.
 */
public final class RateAppLauncher {
    public static void launch(Activity activity) {
        // show() returns at once; the chosen button's listener does its work later, on the main
        // thread.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_positive, new OpenRateAppListener(activity))
                .setNegativeButton(R.string.rate_negative, new DismissDialogListener())
                .show();
    }

    public static void openStore(Context context) {
        String appPackage = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
        } catch (ActivityNotFoundException e) {
            // When nothing handles market: URIs, falls back to the web store page.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.base_ads_link) + appPackage)));
        }
    }
}
