/*
 * Toggles playback on a tap: tapping the playing row stops it, while tapping another row stops any
 * current playback first and then starts the tapped one.
 */
package com.studio.ptd.instrument.recordaudio;

import android.view.View;
import android.widget.AdapterView;

class RecordClickListener implements AdapterView.OnItemClickListener {
    final RecordListActivity activity;

    RecordClickListener(RecordListActivity recordListActivity) {
        activity = recordListActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.playingPosition == position) { // Stop choice
            activity.stopRecord(position);
        } else { // Play choice
            if (activity.playingPosition != -1) {
                activity.stopRecord(activity.playingPosition);
            }
            // The flag is set before playRecord, which clears it again if the file cannot be
            // prepared.
            activity.records.get(position).setPlaying(true);
            activity.playRecord(position);
        }
        // Redraws the rows so their icons follow the changed flags.
        activity.adapter.notifyDataSetChanged();
    }
}
