/*
 * Lists the saved .3gp recordings in a folder under the public Music directory and plays one at a
 * time. onCreate turns the files into RecordItem entries and passes them to RecordAdapter and
 * RecordClickListener, which call playRecord and stopRecord. The single player, playingPosition
 * and each item's playing flag are kept in step, and playingPosition is -1 whenever nothing plays.
 * Pausing the screen stops playback and frees the player.
 */
package com.studio.ptd.instrument.recordaudio;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ptdstudio.moderncajon.R;
import com.studio.ptd.instrument.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RecordListActivity extends AppCompatActivity {
    ListView listView;
    TextView directoryView;
    MediaPlayer player;

    ArrayList<RecordItem> records = new ArrayList<>();
    /**
     * Stays null when the folder cannot be read, because onCreate returns before creating it.
     */
    RecordAdapter adapter = null;
    /**
     * Files in the same order as records, so a list position indexes both.
     */
    ArrayList<File> recordFiles = null;

    int playingPosition = -1; // -1 means not playing

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        bindViews();
        try {
            // getSupportActionBar returns null when the theme has no action bar; the resulting
            // exception is caught and logged so the screen still opens.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); //Set display home button
        } catch (NullPointerException exception) {
            Log.e(MainActivity.appName, exception.toString());
        }

        // A null result means the folder could not be created or listed; the list then stays empty
        // and no click handler is set.
        recordFiles = listRecordings();
        if (recordFiles == null) {
            Toast.makeText(this, "Unable to open record folder", Toast.LENGTH_LONG).show();
            return;
        }

        directoryView.setText(getAudioStorageDir().getPath());

        for (File file : recordFiles) {
            records.add(new RecordItem(file.getName(), file.getPath()));
        }
        adapter = new RecordAdapter(this, R.layout.audio_item_layout, records);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new RecordClickListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the playing row clears playingPosition and its flag along with the player.
        if (playingPosition != -1) {
            stopRecord(playingPosition);
            adapter.notifyDataSetChanged();
        }
        // Runs even when nothing was playing, so any player still held is freed.
        releasePlayer();
    }

    /**
     * The caller must already have marked the item as playing and stopped any earlier playback,
     * because this replaces the player field.
     */
    final void playRecord(int position) {
        String filePath = records.get(position).getPath();

        player = new MediaPlayer();
        try {
            player.setDataSource(filePath);
            player.prepare();
        } catch (IOException e) {
            // The row was marked playing by the caller; nothing plays, so both are undone.
            records.get(position).setPlaying(false);
            player.release();
            player = null;
            Toast.makeText(getApplicationContext(),
                    "Unexpected exception: " + e.toString(), Toast.LENGTH_SHORT).show();
            return;
        }

        player.start();
        // Set only after a successful prepare, so a file that fails to prepare leaves
        // playingPosition at -1.
        playingPosition = position;
        // The listener keeps the position so that, on completion, it can clear that row's flag.
        player.setOnCompletionListener(new RecordPlaybackListener(this, position));
    }

    /**
     * Works whether or not a player exists; the flag and playingPosition are reset in both cases.
     */
    final void stopRecord(int position) {
        records.get(position).setPlaying(false);
        playingPosition = -1;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Returns null when the folder is unavailable or cannot be listed, and an empty list when it
     * holds no .3gp files.
     */
    public static ArrayList<File> listRecordings() {
        File folder = getAudioStorageDir();
        if (folder == null) return null;

        ArrayList<File> records = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files == null) return null;

        // Collect .3gp files in reverse listing order
        for (int i = files.length - 1; i >= 0; i--) {
            // The match is case-sensitive, so a name ending in .3GP is skipped.
            if (files[i].getName().endsWith(".3gp")) {
                records.add(files[i]);
            }
        }
        return records;
    }

    public static File getAudioStorageDir() {
        // The folder is created on first use; when mkdirs fails the method returns null, and
        // callers report the folder as unavailable.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), MainActivity.recordFolderName);
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                Log.d(MainActivity.appName, "getAudioStorageDir: Fail to create directory!");
                folder = null;
            }
        }
        return folder;
    }

    private void bindViews() {
        listView = findViewById(R.id.lvAudioRecord);
        directoryView = findViewById(R.id.tvDirectory);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
