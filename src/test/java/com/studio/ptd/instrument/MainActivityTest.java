/*
 * Exercises the main screen's button logic against Robolectric shadows. It covers recording to a
 * file, playback of the latest recording, the lock, permission prompts, the effects button with
 * its interstitial, the marketing menu and the back-press rating prompt. Tests read private fields
 * such as recorder by reflection. They read button state through the drawable resource each
 * button's background was made from. RecordListActivityTest starts the screen through
 * startWithPermissions. Media never really plays; the shadow player needs each path registered
 * before it will play it.
 */
package com.studio.ptd.instrument;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import com.ptdstudio.moderncajon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

/** The main screen's buttons and its back press. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    public static MainActivity startWithPermissions() {
        // Granting before the activity is built means every permission check it makes, at creation
        // or on a click, passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static int image(View button) {
        // Returns the resource id the background was loaded from, so icon swaps can be compared
        // with R.drawable constants.
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    static void record(MainActivity activity) {
        // The first click starts a recording and the second stops it, leaving recordPath on the
        // finished file.
        activity.recordButton.performClick();
        activity.recordButton.performClick();
        // Registers that path as a 500 ms clip, so the shadow player accepts it; one second of
        // idling later outlasts it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.recordPath), new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @Test
    public void recordWritesA3gpInTheMusicFolderWithOtherButtonsDisabled() {
        MainActivity activity = startWithPermissions();
        activity.recordButton.performClick();
        // The recorder field is read while recording; the shadow reports the path it was told to
        // write to.
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "recorder");
        assertEquals(activity.recordPath, shadowOf(recorder).getOutputPath());
        // The file name ends in eight digits, an underscore, six digits and .3gp.
        assertTrue(activity.recordPath.matches(".*/Music/Modern_Cajon/Cajon_\\d{8}_\\d{6}\\.3gp"));
        assertEquals("Start recording", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.stop_record, image(activity.recordButton));
        View[] others = {activity.playButton, activity.myRecordButton, activity.effectsButton, activity.marketingButton};
        for (View button : others) assertFalse(button.isEnabled());
        // The marketing button also swaps to its disabled picture, not just its enabled flag.
        assertEquals(R.drawable.marketing_disable, image(activity.marketingButton));

        activity.recordButton.performClick();
        assertEquals("Stop recording", ShadowToast.getTextOfLatestToast());
        assertNull(ReflectionHelpers.getField(activity, "recorder"));
        for (View button : others) assertTrue(button.isEnabled());

        // Starts a second recording; pause and resume must leave the buttons as if it had been
        // stopped.
        activity.recordButton.performClick();
        activity.onPause();
        activity.onResume();
        for (View button : others) assertTrue("a pause stops the recording and frees the buttons", button.isEnabled());
        assertEquals(R.drawable.effect, image(activity.effectsButton));
    }

    /** Fails as a device's recorder does: start while the microphone is busy, stop when nothing was captured. */
    @Implements(MediaRecorder.class)
    public static class FailingRecorder extends ShadowMediaRecorder {
        /**
         * Static so the test can switch failure on and off between clicks; the test resets it
         * first so a value left by an earlier run cannot leak in.
         */
        static boolean failing;

        @Implementation
        protected void start() {
            if (failing) throw new IllegalStateException("start failed: microphone busy");
            super.start();
        }

        @Implementation
        protected void stop() {
            if (failing) throw new RuntimeException("stop failed: no valid audio data");
            super.stop();
        }
    }

    @Test
    @Config(shadows = FailingRecorder.class)
    public void aRecordingThatCannotStartOrStopLeavesNoRecorderBehind() throws Exception {
        FailingRecorder.failing = false;
        MainActivity activity = startWithPermissions();
        // A link to itself stands where the record folder goes, so the folder cannot be made.
        Path folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Modern_Cajon").toPath();
        // The relative target Modern_Cajon resolves against the link's own folder, so the link
        // points at itself and creating the folder fails.
        Files.createSymbolicLink(folder, folder.getFileName());
        activity.recordButton.performClick();
        // A failed folder leaves no recorder, the other buttons enabled and the record icon
        // unchanged.
        assertNull(ReflectionHelpers.getField(activity, "recorder"));
        assertTrue(activity.effectsButton.isEnabled());
        assertEquals(R.drawable.record, image(activity.recordButton));
        // Removing the link lets the next clicks create the folder, so the remaining failures come
        // from the recorder shadow alone.
        Files.delete(folder);

        FailingRecorder.failing = true;
        // start() now throws, and the click must show the error toast and drop the recorder.
        activity.recordButton.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unexpected exception"));
        assertNull(ReflectionHelpers.getField(activity, "recorder"));

        FailingRecorder.failing = false;
        // Here start succeeds and only the following stop throws, yet the screen still reports a
        // normal stop and clears the recorder.
        activity.recordButton.performClick();
        FailingRecorder.failing = true;
        activity.recordButton.performClick();
        assertEquals("Stop recording", ShadowToast.getTextOfLatestToast());
        assertNull(ReflectionHelpers.getField(activity, "recorder"));
    }

    @Test
    public void playPlaysTheLastRecordingUntilStoppedOrDone() {
        MainActivity activity = startWithPermissions();
        record(activity);
        activity.playButton.performClick();
        assertTrue(activity.player.isPlaying());
        assertEquals(R.drawable.stop, image(activity.playButton));
        assertFalse(activity.recordButton.isEnabled());
        // A second click during playback stops it and sets player to null.
        activity.playButton.performClick();
        assertNull(activity.player);
        assertEquals("Stop playing!", ShadowToast.getTextOfLatestToast());

        activity.playButton.performClick();
        // One second passes the clip's 500 ms length, so the completion callback runs and resets
        // the state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Completed play!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isPlaying);
        assertTrue(activity.recordButton.isEnabled());
        assertEquals(R.drawable.play, image(activity.playButton));
    }

    @Test
    public void lockStopsPlaybackAndDisablesTheRestUntilUnlocked() {
        MainActivity activity = startWithPermissions();
        record(activity);
        activity.playButton.performClick();
        activity.lockButton.performClick();
        assertNull(activity.player);
        assertEquals(R.drawable.unlock, image(activity.lockButton));
        View[] others = {activity.recordButton, activity.playButton, activity.myRecordButton, activity.effectsButton, activity.marketingButton};
        for (View button : others) assertFalse(button.isEnabled());
        activity.lockButton.performClick();
        // After unlocking, every button but play is enabled again; play stays disabled.
        for (View button : others) assertEquals(button != activity.playButton, button.isEnabled());

        // This click starts a recording, which the lock below must end.
        activity.recordButton.performClick();
        activity.lockButton.performClick();
        assertNull("locking stops recording", ReflectionHelpers.getField(activity, "recorder"));
    }

    @Test
    public void withoutPermissionsRecordAsksAndMyRecordsToasts() {
        // Built without granting, so record and my-records take the permission path.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.recordButton.performClick();
        // Both permissions are requested together under request code 30, the same code fed back
        // below.
        assertEquals(30, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(activity.recordPath);
        // Write is denied and audio granted, with the permission names left null; the toast must
        // name write external storage.
        activity.onRequestPermissionsResult(30, new String[2], new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You must allow permission write external storage to"));

        // Clearing first makes the null check below about this click alone.
        shadowOf(activity).clearNextStartedActivities();
        activity.myRecordButton.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("record audio to use this function"));
    }

    @Test
    public void effectsOpensSettingsAndSometimesTheInterstitialWhichReloads() {
        MainActivity activity = startWithPermissions();
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.startsWith("banner loaded")));
        // The interstitial shows only on some clicks. So this clicks up to 60 times and stops once
        // an Ads log mentions shown; every click must still open SettingActivity.
        for (int i = 0; i < 60 && ShadowLog.getLogsForTag("Ads").stream().noneMatch(log -> log.msg.contains("shown")); i++) {
            activity.effectsButton.performClick();
            assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.contains("shown")));
        assertTrue("closing the ad loads the next one", activity.interstitialAd.isLoaded());
    }

    @Test
    public void marketingMenuOpensMoreAppsRateAndShare() {
        MainActivity activity = startWithPermissions();
        activity.marketingButton.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();

        popup.getMenu().performIdentifierAction(R.id.itemMoreApp, 0);
        // By default Robolectric starts intents without checking for a handler. No
        // ActivityNotFoundException occurs, so the market link, not the web fallback, is recorded.
        assertEquals(activity.getString(R.string.more_apps_link), shadowOf(activity).getNextStartedActivity().getDataString());

        popup.getMenu().performIdentifierAction(R.id.itemShareApp, 0);
        // The started intent is the chooser; the share intent itself sits in its EXTRA_INTENT
        // extra.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.ptdstudio.moderncajon"));

        popup.getMenu().performIdentifierAction(R.id.itemRateApp, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dismissal runs through the main looper, so the looper is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // In this menu the negative button starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        popup.getMenu().performIdentifierAction(R.id.itemRateApp, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the market link for the app's package, the same URI
        // RateAppLauncher.openStore builds.
        assertEquals("market://details?id=com.ptdstudio.moderncajon", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** Presses back on new main screens until the 1-in-3 rate dialog shows. */
    static MainActivity backUntilRateDialog() {
        // At one in three per press, all 60 presses missing has chance (2/3)^60, about 2.7e-11.
        for (int i = 0; i < 60; i++) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.onBackPressed();
            // A press that did not finish the activity is taken to have shown the dialog.
            if (!activity.isFinishing()) return activity;
        }
        throw new AssertionError("no rate dialog in 60 back presses");
    }

    @Test
    public void backAsksForARatingUntilRated() {
        MainActivity activity = backUntilRateDialog();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("No Thanks closes the app", activity.isFinishing());

        backUntilRateDialog();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The flag lives in shared preferences, so it carries over to every activity built later
        // in the same test.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("CajonPreferences", Context.MODE_PRIVATE)
                .getBoolean("key_rated_app", false));
        assertEquals("market://details?id=com.ptdstudio.moderncajon",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Twenty fresh screens at one in three would almost surely bring a prompt, since (2/3)^20
        // is about 0.0003, so all of them finishing shows the prompt is off.
        for (int i = 0; i < 20; i++) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.onBackPressed();
            assertTrue("once rated, back always closes", activity.isFinishing());
        }
    }
}
