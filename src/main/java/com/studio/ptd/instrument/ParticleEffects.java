/*
 * Starts a short burst of particles at a touch point. An effect number picks both the image set
 * and the settings, and one image from that set is chosen at random for each burst.
 */
package com.studio.ptd.instrument;

import android.app.Activity;
import android.view.animation.AccelerateInterpolator;

import com.plattysoft.leonids.ParticleSystem;
import com.ptdstudio.moderncajon.R;

import java.util.Random;

public class ParticleEffects {

    /**
     * Eight images; playEffect draws with nextInt(8), so that bound must change whenever this
     * array's length changes.
     */
    private static final int[] flowerIds = {
            R.drawable.flower_1,
            R.drawable.flower_2,
            R.drawable.flower_3,
            R.drawable.flower_4,
            R.drawable.flower_5,
            R.drawable.flower_6,
            R.drawable.flower_7,
            R.drawable.flower_8,
    };

    /**
     * Seven images, matched by nextInt(7) in playEffect.
     */
    private static final int[] starIds = {
            R.drawable.star_blue,
            R.drawable.star_green,
            R.drawable.star_orange,
            R.drawable.star_pink,
            R.drawable.star_purple,
            R.drawable.star_red,
            R.drawable.star_yellow,
    };

    /**
     * Six images, matched by nextInt(6) in playEffect.
     */
    private static final int[] bubbleIds = {
            R.drawable.bubble_1,
            R.drawable.bubble_2,
            R.drawable.bubble_3,
            R.drawable.bubble_4,
            R.drawable.bubble_5,
            R.drawable.bubble_6,
    };

    /**
     * Four images, matched by nextInt(4) in playEffect.
     */
    private static final int[] fireballIds = {
            R.drawable.fireball_1,
            R.drawable.fireball_2,
            R.drawable.fireball_3,
            R.drawable.fireball_4,
    };

    /**
     * Eight images, matched by nextInt(8) in playEffect.
     */
    private static final int[] sparkIds = {
            R.drawable.spark_1,
            R.drawable.spark_2,
            R.drawable.spark_3,
            R.drawable.spark_4,
            R.drawable.spark_5,
            R.drawable.spark_6,
            R.drawable.spark_7,
            R.drawable.spark_8,
    };

    // Emits particles of the chosen effect at the given position
    public static void playEffect(Activity context, int effectId, int touchX, int touchY) {
        ParticleSystem emitter;
        // Effect 1 is flowers, 2 bubbles, 3 stars, 5 fireballs and 6 sparks; 4 and any other value
        // reach default and emit nothing.
        switch (effectId) {
            case 1:

                // The arguments give at most 2 live particles, each living 800 ms, with one random
                // flower image; a nextInt bound larger than the array length would throw
                // ArrayIndexOutOfBoundsException.
                emitter = new ParticleSystem(context, 2, flowerIds[new Random().nextInt(8)], 800L);
                // Every effect scales particles between 0.7x and 1.3x and fades them out over the
                // last 200 ms of their life; emit then releases them from the touch point at 80
                // per second.
                emitter.setScaleRange(0.7f, 1.3f);
                emitter.setSpeedRange(0.08f, 0.15f);
                emitter.setRotationSpeedRange(90f, 180f);
                emitter.setFadeOut(200L, new AccelerateInterpolator());
                emitter.emit(touchX, touchY, 80);
                break;
            case 3:
                emitter = new ParticleSystem(context, 2, starIds[new Random().nextInt(7)], 800L);
                emitter.setScaleRange(0.7f, 1.3f);
                emitter.setSpeedRange(0.08f, 0.15f);
                emitter.setRotationSpeedRange(90f, 180f);
                emitter.setFadeOut(200L, new AccelerateInterpolator());
                emitter.emit(touchX, touchY, 80);
                break;
            case 6:
                // Sparks allow 3 live particles instead of 2.
                emitter = new ParticleSystem(context, 3, sparkIds[new Random().nextInt(8)], 800L);
                emitter.setScaleRange(0.7f, 1.3f);
                emitter.setSpeedRange(0.08f, 0.15f);
                emitter.setRotationSpeedRange(90f, 180f);
                emitter.setFadeOut(200L, new AccelerateInterpolator());
                emitter.emit(touchX, touchY, 80);
                break;
            case 5:
                // Fireballs allow a single live particle, and a rotation range of 0 to 0 keeps
                // them from spinning.
                emitter = new ParticleSystem(context, 1, fireballIds[new Random().nextInt(4)], 800L);
                emitter.setScaleRange(0.7f, 1.3f);
                emitter.setSpeedRange(0.08f, 0.15f);
                emitter.setRotationSpeedRange(0f, 0f);
                emitter.setFadeOut(200L, new AccelerateInterpolator());
                emitter.emit(touchX, touchY, 80);
                break;
            case 2:
                emitter = new ParticleSystem(context, 2, bubbleIds[new Random().nextInt(6)], 800L);
                emitter.setScaleRange(0.7f, 1.3f);
                emitter.setSpeedRange(0.08f, 0.15f);
                emitter.setRotationSpeedRange(90f, 180f);
                emitter.setFadeOut(200L, new AccelerateInterpolator());
                emitter.emit(touchX, touchY, 80);
                break;
            // Unknown effect numbers are ignored without any error.
            default:
                break;
        }
    }
}
