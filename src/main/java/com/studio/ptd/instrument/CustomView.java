/*
 * Turns touches on a drum picture into sounds and particle effects by reading each finger's spot
 * in a hidden color-coded image. The constructor stacks an invisible hit image under the visible
 * cajon image. The first touch copies the hit image into a bitmap, and each event then maps every
 * pointer's pixel through ColorMatcher to a key index. Keys down in this event but not in the
 * previous one are played once through the SoundPool, and their stream ids are stored at the key's
 * index in the stream list. The pool, id lists and animation type come from the chained setters;
 * until they are set, each play attempt fails and is only logged.
 */
package com.studio.ptd.instrument;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ptdstudio.moderncajon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CustomView extends FrameLayout implements View.OnTouchListener {
    public CustomView(Context context,AttributeSet attrs) {
        super(context, attrs);

        // Init context
        this.context = context;
        //Draw cajon top image
        cajonImage = new ImageView(context);
        cajonImage.setImageResource(R.drawable.cajon_0);
        cajonImage.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // FIT_XY stretches both images to the same bounds, so a pixel of the hit image lines up
        // with the same spot on the visible picture.
        cajonImage.setScaleType(ImageView.ScaleType.FIT_XY);
        //Draw hidden background image
        backgroundImage = new ImageView(context);
        backgroundImage.setImageResource(R.drawable.cajon_background);
        backgroundImage.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // INVISIBLE, unlike GONE, keeps the view laid out at full size, so its drawing cache still
        // has the view's dimensions when it is taken.
        backgroundImage.setVisibility(View.INVISIBLE);
        addView(backgroundImage);
        // Added after the background so the visible picture draws on top.
        addView(cajonImage);
        // Init touch listener
        setOnTouchListener(this);
    }

    /**
     * Each setter returns this so MainActivity can chain them in onResume.
     */
    public CustomView setAnimationType(int animationType){
        this.animationType = animationType;
        return this;
    }

    public CustomView setSoundPool(SoundPool soundPool){
        this.soundPool = soundPool;
        return this;
    }

    public CustomView setStreamIds(ArrayList<Integer> ids){
        this.streamIds = ids;
        return this;
    }

    public CustomView setSoundIds(ArrayList<Integer> ids){
        this.soundIds = ids;
        return this;
    }

    @Override
    public boolean onTouch( final View v,final MotionEvent event) {
        // Decode buffer bitmap
        if(hitBitmap == null) {
            // Built once, on the first touch, when the view already has a size from layout; the
            // cache is then dropped and only hitBitmap is kept.
            backgroundImage.setDrawingCacheEnabled(true);
            hitBitmap =  Bitmap.createBitmap(backgroundImage.getDrawingCache());
            backgroundImage.destroyDrawingCache();
            backgroundImage.setDrawingCacheEnabled(false);
            Log.d("TestBitmap", "Bitmap decoded");
        }

        // Test if down, up or move event
        int action = event.getAction() &  MotionEvent.ACTION_MASK;
        // The mask above strips the pointer index bits, so a second finger's press reads as
        // ACTION_POINTER_DOWN; any other action, such as a cancel, returns false before any
        // lookup.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_POINTER_DOWN && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_POINTER_UP &&  action != MotionEvent.ACTION_MOVE) {
            // Not down, up or move
            return false;
        }
        // Offset of this view on the screen
        float offsetX = event.getRawX() - event.getX();
        // Raw minus local position gives the view's screen offset, read from the first pointer;
        // added to any pointer's view coordinates it gives screen coordinates. Example: raw 300,
        // local 100 gives offset 200, so a second finger at local 50 draws at 250.
        float offsetY = event.getRawY() - event.getY();

        //Keys touched in this event
        Set<Integer> touchedKeys = new HashSet<>();
        Map<Integer, Float> pressure = new HashMap<>();
        // The pointer count still includes a finger that is being lifted in this event, so that
        // pointer is looked up too but skipped further down.
        for (int i = 0; i < event.getPointerCount(); i++) {
            // Check key touched
            int keyID = -1;
            try{
                // getPixel throws IllegalArgumentException for a point outside the bitmap, as when
                // a finger slides past the view's edge; keyID then stays -1 and the pointer is
                // ignored.
                keyID = ColorMatcher.findClosestColor(hitBitmap.getPixel((int) event.getX(i),(int) event.getY(i)));
            }
            catch (IllegalArgumentException ignored){
                Log.d("ClickableArea", "x - y : " + event.getX(i) + " - " + event.getY(i) );
                Log.d("ClickableArea", "w - h : " + hitBitmap.getWidth() + " - " + hitBitmap.getHeight() );
            }
            // A negative key from the color lookup means the point hits no key.
            boolean inRange = keyID >= 0;
            if (!inRange) {
                keyID = 0;
            }
            if (inRange) {
                // When two fingers rest on one key, the larger pressure is kept.
                if (pressure.containsKey(keyID)) {
                    pressure.put(keyID,Math.max(event.getPressure(i), pressure.get(keyID)));
                }
                else {
                    pressure.put(keyID, event.getPressure(i));
                }
                // Play animation only when !(up or pointer_up), key is down
                if (!(i == event.getActionIndex() && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP))) {
                    // During UP or POINTER_UP the pointer at getActionIndex is leaving, so its key
                    // is left out of touchedKeys; the key can then sound again on its next press.
                    touchedKeys.add(keyID);
                    // Effects play for every held pointer on each DOWN and MOVE event, not only on
                    // new presses; the cast needs the view's context to be an Activity.
                    ParticleEffects.playEffect((Activity)context,animationType, (int) (event.getX(i) + offsetX),(int) (event.getY(i) + offsetY));
                }
            }
        }
        //Get new touch point is added
        Set<Integer> extraKeys = new HashSet<Integer>(touchedKeys);
        // Only keys not held in the previous event sound. Example: activeKeys {2} and touchedKeys
        // {2, 5} leave {5}, so a finger resting on key 2 through MOVE events plays it once.
        extraKeys.removeAll(activeKeys);
        
        Iterator<Integer> iter = extraKeys.iterator();
        playedKeys.clear();
        //Sound processes
        while (iter.hasNext()) {
            int keyID = iter.next();
            playedKeys.add(keyID);
            try {
                // Full volume on both channels, priority 1, no loop, normal rate; the stream id
                // goes to slot keyID, so streamIds must hold at least keyID + 1 entries, which
                // MainActivity provides by filling it with nulls.
                streamIds.set(keyID, soundPool.play(soundIds.get(keyID), 1, 1, 1, 0, 1));

            } catch (Exception ignored) {
                // Any failure, such as a key past the end of soundIds or a pool not yet set, is
                // logged and the loop moves to the next key.
                Log.e("PianoLayout", "Key " + keyID + " not playable!");
            }
        }
        
        // Replacing the set rather than merging drops keys whose fingers lifted or slid off.
        activeKeys = touchedKeys;

        // Returning true consumes the gesture, so its later moves and lifts keep arriving here.
        return true;
    }

    /**
     * Snapshot of the hidden color image; null until the first touch.
     */
    Bitmap hitBitmap;

    //Data managed by CustomView UI
    private ArrayList<Integer> playedKeys = new ArrayList<>();
    /**
     * Static, so every CustomView shares one record of held keys, and it outlives any single view.
     */
    private static Set<Integer> activeKeys = new HashSet<>();

    ImageView cajonImage;
    ImageView backgroundImage;
    Context context;
    //Data managed by MainActivity
    private SoundPool soundPool;
    private ArrayList<Integer> soundIds;
    /**
     * Same list object as MainActivity's playingStreams; slot k holds the last stream started for
     * key k.
     */
    private ArrayList<Integer> streamIds;
    private int animationType;

    /**
     * i indexes SettingActivity.cajonImages, so 0 to 8 are valid; MainActivity passes its music
     * key so picture and sound set match.
     */
    public void setImgDispay(int i){
        cajonImage.setImageResource(SettingActivity.cajonImages[i]);
    }
}
