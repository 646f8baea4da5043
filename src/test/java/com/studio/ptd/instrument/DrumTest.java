/*
 * Drives the main screen's drum view with synthetic multi-touch events. It then checks which notes
 * the sound pool played and which particle images appeared. start() seeds the saved settings and
 * builds the activity, and zone() turns a key number into a point. touch() and tap() build and
 * dispatch events, while played() and particles() read back the results. played() clears the pool
 * after each read, so every assertion sees only the sounds since the previous read.
 * SettingActivityTest reuses these helpers.
 */
package com.studio.ptd.instrument;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ptdstudio.moderncajon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The drum plays the key under each finger and shows the chosen touch effect. */
@RunWith(RobolectricTestRunner.class)
public class DrumTest {
    /** Starts the main screen with the given saved settings, as the user finds it. */
    static ActivityController<MainActivity> start(int animation, int type) {
        // The preferences are written with commit(), synchronously, before the activity is built,
        // so its creation already reads these values.
        RuntimeEnvironment.getApplication().getSharedPreferences("CajonPreferences", Context.MODE_PRIVATE).edit()
                .putInt("Cajon_animationKey", animation).putInt("Cajon_musicKey", type).commit();
        // visible() attaches the window, so the drum gets a laid-out size that zone() can scale.
        return Robolectric.buildActivity(MainActivity.class).setup().visible();
    }

    /** Zone i of the key map: column i % 2, row i / 2 of a 2 x 4 grid. */
    static float[] zone(CustomView drum, int key) {
        // For key 5 on a 400 x 800 view: column 1 and row 2, so x = 1.5 * 400 / 2 = 300 and y =
        // 2.5 * 800 / 4 = 500, the centre of that cell.
        return new float[]{(key % 2 + 0.5f) * drum.getWidth() / 2, (key / 2 + 0.5f) * drum.getHeight() / 4};
    }

    /**
     * Builds one event with a pointer per finger, with ids counting up from 0, finger tool type
     * and full pressure; the action must carry any pointer index itself.
     */
    static MotionEvent touch(int action, float[]... fingers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers.length];
        for (int i = 0; i < fingers.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = fingers[i][0];
            coords[i].y = fingers[i][1];
            coords[i].pressure = 1;
        }
        return MotionEvent.obtain(0, 0, action, fingers.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static void tap(CustomView drum, float[] finger) {
        drum.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, finger));
        drum.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, finger));
    }

    /** The keys of the given type played since the pool was last cleared, once per playback. */
    static List<Integer> played(MainActivity activity, int type) {
        // soundPool is a private field of the activity, read by reflection, so renaming it breaks
        // every test that calls this.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(activity, "soundPool"));
        List<Integer> keys = new ArrayList<>();
        // Keys are collected in key order, 0 to 7, not in the order they sounded, so two keys
        // played together always come back sorted.
        for (int key = 0; key < 8; key++) {
            // Each key's sound is the raw resource note_<type>_<key>, so type 6 key 3 is looked up
            // as note_6_3.
            int note = activity.getResources().getIdentifier("note_" + type + "_" + key, "raw", activity.getPackageName());
            for (int i = 0; i < pool.getResourcePlaybacks(note).size(); i++) keys.add(key);
        }
        pool.clearPlayed();
        return keys;
    }

    static List<String> particles(MainActivity activity) {
        ViewGroup window = (ViewGroup) activity.getWindow().getDecorView();
        List<String> names = new ArrayList<>();
        // Only ImageView children sitting directly on the decor view count; anything nested deeper
        // is not seen.
        for (int i = 0; i < window.getChildCount(); i++) {
            if (window.getChildAt(i) instanceof ImageView) {
                int id = shadowOf(((ImageView) window.getChildAt(i)).getDrawable()).getCreatedFromResId();
                // The entry name is cut at its first underscore, so a drawable named spark_2
                // reports spark.
                names.add(activity.getResources().getResourceEntryName(id).replaceAll("_.*", ""));
            }
        }
        return names;
    }

    @Test
    public void eachZonePlaysItsKeyOfTheSavedType() {
        // Animation 4 shows no particles, so only the sound is exercised here.
        MainActivity activity = start(4, 6).get();
        for (int key = 0; key < 8; key++) {
            tap(activity.cajonView, zone(activity.cajonView, key));
            assertEquals(List.of(key), played(activity, 6));
        }
    }

    @Test
    public void heldAndSlidingAndSeveralFingers() {
        MainActivity activity = start(4, 0).get();
        CustomView drum = activity.cajonView;
        // a2 is 5 pixels right of and below the centre of key 2, still inside that key's cell.
        float[] a = zone(drum, 2), a2 = {a[0] + 5, a[1] + 5}, b = zone(drum, 5);
        drum.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, a));
        drum.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, a2));
        assertEquals("held or moving within a key plays once", List.of(2), played(activity, 0));
        drum.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, b));
        assertEquals("sliding onto another key plays it", List.of(5), played(activity, 0));
        // Pointer index 1 goes down. The first finger stays on key 5, which has already sounded
        // and must not sound again.
        drum.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), b, zone(drum, 7)));
        assertEquals("a second finger plays its key alone", List.of(7), played(activity, 0));
        drum.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), b, zone(drum, 7)));
        drum.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, b));
        // Both fingers land in one ACTION_DOWN, and the two keys come back in key order because of
        // how played() collects them.
        drum.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, zone(drum, 1), zone(drum, 6)));
        drum.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, zone(drum, 1), zone(drum, 6)));
        assertEquals("two fingers play two keys", List.of(1, 6), played(activity, 0));
        // 10 pixels past the bottom-right corner lies outside every cell.
        tap(drum, new float[]{drum.getWidth() + 10, drum.getHeight() + 10});
        assertEquals("a touch outside every zone plays nothing", List.of(), played(activity, 0));
    }

    @Test
    public void touchShowsTheChosenEffectAtTheFinger() {
        // Indexed by saved animation value: index 0 is never used, and 4 shows nothing.
        String[] sets = {null, "flower", "bubble", "star", null, "fireball", "spark"};
        int[] counts = {0, 2, 2, 2, 0, 1, 3};
        for (int animation = 1; animation <= 6; animation++) {
            MainActivity activity = start(animation, 0).get();
            tap(activity.cajonView, zone(activity.cajonView, 3));
            List<String> shown = particles(activity);
            assertEquals("animation " + animation, counts[animation], shown.size());
            for (String set : shown) assertEquals(sets[animation], set);
        }
    }

    @Test
    public void colorMatcherRules() {
        assertEquals(0, ColorMatcher.findClosestColor(Color.rgb(25, 25, 230)));
        assertEquals(-1, ColorMatcher.findClosestColor(Color.rgb(26, 0, 255)));
        assertEquals("alpha is ignored", 5, ColorMatcher.findClosestColor(Color.argb(0, 255, 0, 0)));
        assertEquals(7, ColorMatcher.findClosestColor(0xFF6000FF));
    }
}
