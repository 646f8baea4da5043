/*
 * Checks the settings screen end to end: it shows the saved animation and drum type, it saves
 * choices when paused, and the main screen applies them on return. It also checks the four
 * promoted apps and their store links. Settings pass between screens only through the
 * CajonPreferences keys Cajon_animationKey and Cajon_musicKey. CountingSoundPool tracks loaded
 * sounds, to show that reloading on return does not pile them up.
 */
package com.studio.ptd.instrument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.SoundPool;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ptdstudio.moderncajon.R;
import com.studio.ptd.instrument.ads.AdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The settings screen and its cross-promotion. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Indexed by saved animation value, like DrumTest's effect tables. 0 and 4 have no radio
     * button, 4 being the value saved when the switch is off.
     */
    static final int[] animationButtons = {0, R.id.rbTypeFlower, R.id.rbTypeBubble, R.id.rbTypeStar, 0, R.id.rbTypeFlame, R.id.rbTypeSpark};

    static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("CajonPreferences", Context.MODE_PRIVATE);
    }

    /** Keeps the ids of the sounds a pool holds: load adds one, unload takes it away. */
    @Implements(SoundPool.class)
    public static class CountingSoundPool extends ShadowSoundPool {
        /**
         * Static and shared by every pool, so the test clears it first; as a set, it counts a
         * duplicate id once.
         */
        static final Set<Integer> held = new HashSet<>();

        @Implementation
        protected int load(Context context, int resId, int priority) {
            int id = super.load(context, resId, priority);
            held.add(id);
            return id;
        }

        @Implementation
        protected boolean unload(int soundId) {
            // Does not call the shadow's own unload; it only reports whether the id was held.
            return held.remove(soundId);
        }
    }

    @Test
    @Config(shadows = CountingSoundPool.class)
    public void settingsChosenThereChangeTheDrumWhenBack() {
        CountingSoundPool.held.clear();
        ActivityController<MainActivity> main = DrumTest.start(4, 0);
        // The intent the effects button starts is captured and replayed into the settings
        // activity, as a real launch would deliver it.
        main.get().effectsButton.performClick();
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is paused while settings is open, so resuming it later follows the same
        // path as coming back.
        main.pause();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, opened).setup();
        SettingActivity screen = settings.get();
        assertFalse(screen.animationSwitch.isChecked());
        assertEquals(R.id.rbType0, screen.cajonTypeGroup.getCheckedRadioButtonId());
        // Switching on enables the radios, so the spark and type 5 clicks take effect.
        screen.animationSwitch.setChecked(true);
        ((RadioButton) screen.findViewById(R.id.rbTypeSpark)).performClick();
        ((RadioButton) screen.findViewById(R.id.rbType5)).performClick();
        screen.onBackPressed();
        // Pausing settings writes the choices before the main screen resumes and reads them.
        settings.pause().stop().destroy();
        main.resume();
        // There are eight sounds per type; if the return loaded the new set without unloading the
        // old, 16 ids would be held.
        assertEquals("each return swaps the sounds, not adds to them", 8, CountingSoundPool.held.size());

        CustomView drum = main.get().cajonView;
        DrumTest.tap(drum, DrumTest.zone(drum, 2));
        // Key 2 now sounds note_5_2, the new type's note.
        assertEquals(List.of(2), DrumTest.played(main.get(), 5));
        assertEquals(R.drawable.cajon_5, shadowOf(drum.cajonImage.getDrawable()).getCreatedFromResId());
        // Three spark particles, the count DrumTest expects for animation 6.
        assertEquals(List.of("spark", "spark", "spark"), DrumTest.particles(main.get()));
    }

    @Test
    public void everySavedChoiceIsShownAgainAndSavedOnLeaving() {
        for (int animation = 1; animation <= 6; animation++) {
            // Steps type by 1 for animation 3 and by 4 otherwise: types 0, 4 and 8 for five
            // animations and 0 to 8 for one, 24 cases in all.
            for (int type = 0; type <= 8; type += (animation == 3 ? 1 : 4)) {
                preferences().edit().putInt("Cajon_animationKey", animation).putInt("Cajon_musicKey", type).commit();
                ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
                SettingActivity screen = settings.get();
                // Value 4 means the switch is off and the effect radios are disabled.
                assertEquals(animation != 4, screen.animationSwitch.isChecked());
                assertEquals(animation != 4, screen.findViewById(R.id.rbTypeFlower).isEnabled());
                if (animation != 4) assertEquals(animationButtons[animation], screen.animationGroup.getCheckedRadioButtonId());
                assertEquals(screen.getResources().getIdentifier("rbType" + type, "id", screen.getPackageName()),
                        screen.cajonTypeGroup.getCheckedRadioButtonId());
                // Clearing before pause proves the values read afterwards were written by the
                // pause, not left over from the seed.
                preferences().edit().clear().commit();
                settings.pause();
                assertEquals(animation, preferences().getInt("Cajon_animationKey", -1));
                assertEquals(type, preferences().getInt("Cajon_musicKey", -1));
            }
        }
    }

    @Test
    public void switchOffDisablesTheRadiosAndSavesNoEffect() {
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity screen = settings.get();
        screen.animationSwitch.setChecked(true);
        assertTrue(screen.findViewById(R.id.rbTypeSpark).isEnabled());
        assertEquals("star is checked by default", R.id.rbTypeStar, screen.animationGroup.getCheckedRadioButtonId());
        screen.animationSwitch.setChecked(false);
        for (int i = 0; i < screen.animationGroup.getChildCount(); i++) assertFalse(screen.animationGroup.getChildAt(i).isEnabled());
        // The home item finishes the screen, and by then 4, the off value, is stored.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
        assertEquals(4, preferences().getInt("Cajon_animationKey", -1));
    }

    @Test
    public void fourDistinctPromotedAppsOpenTheirStorePage() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Set<String> titles = new HashSet<>();
        for (int slot = 0; slot < 4; slot++) {
            ImageView image = screen.findViewById(AdsManager.adButtonIds[slot]);
            String title = ((TextView) screen.findViewById(AdsManager.adTextIds[slot])).getText().toString();
            // This list's order must match AdsManager's array indices, so a title maps to its
            // image and package string.
            int ad = List.of("Gayageum", "Hang", "Harp", "Koto", "Magic Doodle", "Easy Sketch", "Flower", "Frosted").indexOf(title);
            assertEquals(AdsManager.adImageIds[ad], shadowOf(image.getDrawable()).getCreatedFromResId());
            titles.add(title);
            image.performClick();
            assertEquals("market://details?id=" + screen.getString(AdsManager.adPackageIds[ad]),
                    shadowOf(screen).getNextStartedActivity().getDataString());
        }
        // Four different titles show the slots never repeat an app.
        assertEquals(4, titles.size());

        // With nothing to handle market: links, the web link opens instead.
        String web = screen.getString(R.string.base_ads_link) + screen.getString(R.string.p3);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web URL gets a handler. Once checkActivities is on, Robolectric throws
        // ActivityNotFoundException for the market link, which has none.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AdsManager.openAdLink(screen, new ArrayList<>(List.of(2)), 0);
        assertEquals(web, shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void pickRandomIndicesGivesFourDistinctOfEight() {
        // Two hundred draws make a repeat or an out-of-range index very likely to show up if the
        // picker can produce one.
        for (int i = 0; i < 200; i++) {
            List<Integer> picked = AdsManager.pickRandomIndices();
            assertEquals(4, new HashSet<>(picked).size());
            for (int index : picked) assertTrue(index >= 0 && index < 8);
        }
    }
}
