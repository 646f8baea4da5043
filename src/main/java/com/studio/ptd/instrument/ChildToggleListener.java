/*
 * Keeps every child view of the settings activity's animation group enabled or disabled to match
 * the checked state of the toggle it is attached to.
 */
package com.studio.ptd.instrument;

import android.widget.CompoundButton;

class ChildToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingActivity activity;

    ChildToggleListener(SettingActivity settingActivity) {
        activity = settingActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        for (int i = 0; i < activity.animationGroup.getChildCount(); i++) {
            activity.animationGroup.getChildAt(i).setEnabled(isChecked);
        }
    }
}
