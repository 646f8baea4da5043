/*
 * Opens the publisher's app list through whatever handles the market link. If startActivity throws
 * ActivityNotFoundException, it opens the web link instead. Both links come from string resources.
 */
package com.studio.ptd.instrument.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ptdstudio.moderncajon.R;

/**
 * Opens the store's list of the publisher's apps.
 */
public final class MoreAppsLauncher {
    public static void launch(Activity activity) {
        try {
            // Only ActivityNotFoundException is caught, so a failure to start the fallback goes up
            // to the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.more_apps_link))));
        } catch (ActivityNotFoundException e) {
            // When nothing handles market: URIs, falls back to the web store.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.more_apps_web_link))));
        }
    }
}
