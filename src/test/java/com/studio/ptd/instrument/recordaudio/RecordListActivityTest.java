/*
 * Opens the recordings list the way a user does, through the main screen's my-records button. It
 * checks which files are listed, how tapping rows starts and stops playback and switches row
 * icons, and what happens when the record folder is a plain file. Files are made in the same
 * Music/Modern_Cajon folder the recorder writes to.
 */
package com.studio.ptd.instrument.recordaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.ptdstudio.moderncajon.R;
import com.studio.ptd.instrument.MainActivity;
import com.studio.ptd.instrument.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The recordings list, opened from the main screen's my-records button. */
@RunWith(RobolectricTestRunner.class)
public class RecordListActivityTest {
    static File folder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Modern_Cajon");
    }

    static RecordListActivity open() {
        MainActivity main = MainActivityTest.startWithPermissions();
        // The started intent is then fed to the list activity, so it gets the same intent the main
        // screen built.
        main.findViewById(R.id.btnMyRecord).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RecordListActivity.class, intent).setup().get();
    }

    static int icon(RecordListActivity activity, int row) {
        // Builds a new row view from the adapter, with no recycled view and no parent, and reads
        // the play icon's background resource.
        return shadowOf(activity.adapter.getView(row, null, null).findViewById(R.id.imgPlay).getBackground()).getCreatedFromResId();
    }

    @Test
    public void listsRecordingsAndPlaysTheTappedOne() throws Exception {
        folder().mkdirs();
        for (String name : new String[]{"Cajon_1.3gp", "notes.txt", "Cajon_2.3gp", "Cajon_3.3gp"}) {
            assertTrue(new File(folder(), name).createNewFile());
            // Every file, even notes.txt, is registered as a 500 ms clip, so any row the list
            // shows can play.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(folder(), name).getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        List<String> expected = new ArrayList<>();
        // Inserting at the front reverses the listFiles order, which the filesystem decides: for a
        // listing of 1, 2, 3 the expected list is 3, 2, 1.
        for (File file : folder().listFiles()) if (file.getName().endsWith(".3gp")) expected.add(0, file.getName());

        RecordListActivity activity = open();
        ListView list = activity.findViewById(R.id.lvAudioRecord);
        assertEquals(folder().getPath(), activity.directoryView.getText().toString());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) shown.add(activity.records.get(i).getName());
        assertEquals("only .3gp files, in reverse listing order", expected, shown);

        // Taps row 1, with id 1 and no view; tapping the same row again stops it.
        list.performItemClick(null, 1, 1);
        assertTrue(activity.player.isPlaying());
        assertEquals(R.drawable.stop, icon(activity, 1));
        list.performItemClick(null, 1, 1);
        assertNull("a second tap stops", activity.player);
        assertEquals(R.drawable.play, icon(activity, 1));

        // Starting row 2 while row 0 plays must stop row 0's record first.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        assertFalse("another row stops the first", activity.records.get(0).isPlaying());
        assertEquals(R.drawable.stop, icon(activity, 2));
        // One second outlasts the 500 ms clip, so the completion callback runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("completion resets the row", -1, activity.playingPosition);
        assertEquals(R.drawable.play, icon(activity, 2));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnusableFolderToasts() throws Exception {
        folder().getParentFile().mkdirs();
        // A plain file takes the folder's name, so the path exists but cannot be listed as a
        // directory.
        assertTrue(folder().createNewFile());
        RecordListActivity activity = open();
        assertEquals("Unable to open record folder", ShadowToast.getTextOfLatestToast());
        assertNull(activity.adapter);
    }
}
