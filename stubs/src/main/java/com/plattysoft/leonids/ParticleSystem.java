// Stand-in for the Leonids particle library's ParticleSystem, which ParticleEffects calls: plain
// ImageViews on the activity's window, moved, turned and faded by one animator, and removed at the
// end of their life. emit sends one burst of up to maxParticles; it does not keep emitting.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.util.Random;

public class ParticleSystem {
    private final Activity activity;
    private final int maxParticles;
    private final int drawableId;
    private final long timeToLive;
    private final Random random = new Random();
    private float minScale = 1, maxScale = 1, minSpeed, maxSpeed, minRotation, maxRotation;
    private long fadeOut;
    private Interpolator fadeInterpolator = new LinearInterpolator();

    public ParticleSystem(Activity activity, int maxParticles, int drawableId, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableId = drawableId;
        this.timeToLive = timeToLive;
    }

    /** Range of scales. */
    public void setScaleRange(float min, float max) {
        minScale = min;
        maxScale = max;
    }

    /** Range of speeds, in px per ms. */
    public void setSpeedRange(float min, float max) {
        minSpeed = min;
        maxSpeed = max;
    }

    /** Range of rotation speeds, in degrees per second. */
    public void setRotationSpeedRange(float min, float max) {
        minRotation = min;
        maxRotation = max;
    }

    /** Fades each particle out over the last fadeOut ms of its life. */
    public void setFadeOut(long fadeOut, Interpolator interpolator) {
        this.fadeOut = fadeOut;
        fadeInterpolator = interpolator;
    }

    /** Emits up to maxParticles particles at (x, y) in window coordinates. */
    public void emit(final int x, final int y, int count) {
        final ViewGroup window = (ViewGroup) activity.getWindow().getDecorView();
        // count is the size of this one burst, while Leonids reads it as particles per second and
        // keeps emitting until told to stop.
        final int n = Math.min(count, maxParticles);
        final ImageView[] particles = new ImageView[n];
        final float[] velocityX = new float[n], velocityY = new float[n], spin = new float[n];
        for (int i = 0; i < n; i++) {
            particles[i] = new ImageView(activity);
            particles[i].setImageResource(drawableId);
            float scale = pick(minScale, maxScale);
            particles[i].setScaleX(scale);
            particles[i].setScaleY(scale);
            double angle = random.nextDouble() * 2 * Math.PI;
            float speed = pick(minSpeed, maxSpeed);
            velocityX[i] = (float) Math.cos(angle) * speed;
            velocityY[i] = (float) Math.sin(angle) * speed;
            spin[i] = pick(minRotation, maxRotation);
            window.addView(particles[i], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            place(particles[i], x, y);
        }
        ValueAnimator life = ValueAnimator.ofFloat(0, timeToLive).setDuration(timeToLive);
        life.setInterpolator(new LinearInterpolator());
        life.addUpdateListener(animation -> {
            float t = (float) animation.getAnimatedValue();
            float fadeStart = timeToLive - fadeOut;
            float alpha = t <= fadeStart ? 1 : 1 - fadeInterpolator.getInterpolation((t - fadeStart) / fadeOut);
            for (int i = 0; i < n; i++) {
                place(particles[i], x + velocityX[i] * t, y + velocityY[i] * t);
                particles[i].setRotation(spin[i] * t / 1000);
                particles[i].setAlpha(alpha);
            }
        });
        life.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (ImageView particle : particles) window.removeView(particle);
            }
        });
        life.start();
    }

    private static void place(ImageView particle, float x, float y) {
        particle.setX(x - particle.getWidth() / 2f);
        particle.setY(y - particle.getHeight() / 2f);
    }

    private float pick(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }
}
