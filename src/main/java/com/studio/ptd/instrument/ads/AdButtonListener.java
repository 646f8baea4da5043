/*
 * Turns a click on one of the four ad slots into a slot number from 0 to 3 and opens the store
 * page of the app shown in that slot.
 */
package com.studio.ptd.instrument.ads;

import android.view.View;

import com.ptdstudio.moderncajon.R;

final class AdButtonListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        // ibAds1, and any id not listed below, keeps slot 0.
        int location = 0;

        switch (v.getId()) {
            case R.id.ibAds2:
                location = 1;
                break;
            case R.id.ibAds3:
                location = 2;
                break;
            case R.id.ibAds4:
                location = 3;
                break;
        }

        AdsManager.openAdLink(v.getContext(), AdsManager.selectedIndices, location);
    }
}
