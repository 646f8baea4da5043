/*
 * Sends clicks on the main screen's popup menu to the more-apps, rate-app or share-app launcher,
 * passing each the main activity.
 */
package com.studio.ptd.instrument;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.ptdstudio.moderncajon.R;
import com.studio.ptd.instrument.dialogs.MoreAppsLauncher;
import com.studio.ptd.instrument.dialogs.RateAppLauncher;
import com.studio.ptd.instrument.dialogs.ShareAppLauncher;

class OverflowMenuListener implements PopupMenu.OnMenuItemClickListener {
    final MainActivity activity;

    OverflowMenuListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.itemMoreApp) {
            MoreAppsLauncher.launch(activity);
            return true;
        } else if (item.getItemId() == R.id.itemRateApp) {
            RateAppLauncher.launch(activity);
            return true;
        } else if (item.getItemId() == R.id.itemShareApp) {
            ShareAppLauncher.launch(activity);
            return true;
        }
        // Any other item id returns false, which leaves the click unconsumed so the menu's default
        // handling can still run.
        return false;
    }
}
