/*
 * Runs when the main screen's playback ends on its own: it restores the play icon, releases the
 * player, clears the playing flag, re-enables the record button with its normal icon and shows a
 * short toast.
 */
package com.studio.ptd.instrument;

import android.media.MediaPlayer;
import android.widget.Toast;

import com.ptdstudio.moderncajon.R;

class MainPlaybackListener implements MediaPlayer.OnCompletionListener {
    final MainActivity activity;

    MainPlaybackListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.playButton.setBackgroundResource(R.drawable.play);
        activity.player.release();
        activity.isPlaying = false;
        activity.recordButton.setEnabled(true);
        activity.recordButton.setBackgroundResource(R.drawable.record);
        Toast.makeText(activity.getApplicationContext(), "Completed play!", Toast.LENGTH_SHORT).show();
    }
}
