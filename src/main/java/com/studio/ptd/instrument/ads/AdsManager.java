/*
 * Fills four ad slots on a screen with four different promoted apps drawn at random from eight,
 * and opens the chosen app's store page when a slot is clicked. showAds saves the draw in the
 * shared selectedIndices list, and the click listener reads it later, so showAds must run before
 * any slot is clicked. The image, title and package arrays are parallel.
 */
package com.studio.ptd.instrument.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ptdstudio.moderncajon.R;

import java.util.ArrayList;
import java.util.Random;

public class AdsManager {
    /**
     * Holds the draw from the latest showAds call: element i is the index of the app shown in slot
     * i.
     */
    static ArrayList<Integer> selectedIndices;

    /**
     * Slot views in slot order; index i matches adTextIds[i] and the slot number that
     * AdButtonListener reports.
     */
    public static int[] adButtonIds = {
            R.id.ibAds1,
            R.id.ibAds2,
            R.id.ibAds3,
            R.id.ibAds4,
    };

    public static int[] adTextIds = {
            R.id.tvAds1,
            R.id.tvAds2,
            R.id.tvAds3,
            R.id.tvAds4,
    };

    /**
     * Entry k here, in adTitleIds and in adPackageIds must all describe the same app, and each
     * array needs 8 entries because picks range from 0 to 7.
     */
    public static int[] adImageIds = {
            R.drawable.ads_gayageum,
            R.drawable.ads_hang,
            R.drawable.ads_harp,
            R.drawable.ads_koto,
            R.drawable.ads_magicdoodle,
            R.drawable.ads_easysketch,
            R.drawable.ads_flower,
            R.drawable.ads_frosted,
    };

    public static int[] adTitleIds = {
            R.string.string_1,
            R.string.string_2,
            R.string.string_3,
            R.string.string_4,
            R.string.string_5,
            R.string.string_6,
            R.string.string_7,
            R.string.string_8,
    };

    public static int[] adPackageIds = {
            R.string.p1,
            R.string.p2,
            R.string.p3,
            R.string.p4,
            R.string.p5,
            R.string.p6,
            R.string.p7,
            R.string.p8,
    };

    public static void showAds(Activity activity) {
        if (selectedIndices != null && !selectedIndices.isEmpty()) {
            selectedIndices.clear();
        }
        selectedIndices = pickRandomIndices();
        ImageView[] adButtons = new ImageView[4];
        TextView[] adTexts = new TextView[4];
        for (int i = 0; i < 4; i++) {
            // Example: a draw of [5, 0, 7, 2] shows app 5 in slot 0, app 0 in slot 1, app 7 in
            // slot 2 and app 2 in slot 3.
            int adIndex = selectedIndices.get(i);
            adTexts[i] = activity.findViewById(adTextIds[i]);
            adTexts[i].setText(adTitleIds[adIndex]);

            adButtons[i] = activity.findViewById(adButtonIds[i]);
            adButtons[i].setImageResource(adImageIds[adIndex]);
            adButtons[i].setOnClickListener(buttonClickListener);
        }
    }

    /**
     * One shared listener serves all four slots and tells them apart by view id.
     */
    private static View.OnClickListener buttonClickListener = new AdButtonListener();

    public static void openAdLink(Context context, ArrayList<Integer> choiceIndices, int location) {
        int sourceIndex = choiceIndices.get(location);
        String adPackage = context.getString(adPackageIds[sourceIndex]);

        // The market: scheme targets an installed store app; when no activity can handle it, the
        // catch builds a web link from the base_ads_link string plus the package name.
        Uri marketUri = Uri.parse("market://details?id=" + adPackage);
        Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        // NO_HISTORY keeps the store page out of the back stack once the user leaves it, and
        // NEW_DOCUMENT with MULTIPLE_TASK opens it as a task of its own.
        playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(playStoreIntent);
        } catch (ActivityNotFoundException e) {
            playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.base_ads_link) + adPackage));
            context.startActivity(playStoreIntent);
        }
    }

    public static ArrayList<Integer> pickRandomIndices() {
        ArrayList<Integer> indices = new ArrayList<>();

        Random random = new Random();

        // Each slot redraws until it gets a number not yet taken, so the four indices are
        // distinct; the loop ends because only 4 of the 8 values are ever used.
        for (int i = 0; i < 4; i++) {
            int index;
            do {
                index = random.nextInt(8); // Get random number
            } while (indices.contains(index)); // Only store different number

            indices.add(index);
        }
        return indices;
    }
}
