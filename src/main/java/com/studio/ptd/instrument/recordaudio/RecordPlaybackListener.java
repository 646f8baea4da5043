/*
 * Runs when a recording finishes on its own: it clears that row's playing flag and
 * playingPosition, releases the finished player and redraws the list so the row shows the play
 * icon again.
 */
package com.studio.ptd.instrument.recordaudio;

import android.media.MediaPlayer;

class RecordPlaybackListener implements MediaPlayer.OnCompletionListener {
    final RecordListActivity activity;
    final int position;

    RecordPlaybackListener(RecordListActivity recordListActivity, int position) {
        activity = recordListActivity;
        this.position = position;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.records.get(position).setPlaying(false);
        activity.playingPosition = -1;
        mp.release();
        activity.adapter.notifyDataSetChanged();
    }
}
