/*
 * Builds a text/plain ACTION_SEND intent and starts it inside a chooser titled share_title. Its
 * text is the share_text template filled with this app's web store link.
 */
package com.studio.ptd.instrument.dialogs;

import android.app.Activity;
import android.content.Intent;

import com.ptdstudio.moderncajon.R;

/**
 * Shares this app's store link as plain text through the system chooser.
 */
public final class ShareAppLauncher {
    public static void launch(Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        String link = activity.getString(R.string.base_ads_link) + activity.getPackageName();
        // getString formats the template with the link as its argument, the same base-plus-package
        // link the rate fallback uses.
        share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text, link));
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_title)));
    }
}
