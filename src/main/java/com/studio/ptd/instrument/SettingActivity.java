/*
 * Lets the user choose a touch animation and one of nine cajon sound sets, storing them as
 * integers in the CajonPreferences file that MainActivity reads on resume. loadSettings maps the
 * stored codes onto the radio groups and switch, and saveSettings maps the checked controls back
 * with the same codes. Saving happens on the up arrow and again on every pause, so leaving by the
 * back button also keeps the choices. The static arrays are read from other classes, as CustomView
 * does with cajonImages.
 */
package com.studio.ptd.instrument;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.ptdstudio.moderncajon.R;
import com.studio.ptd.instrument.ads.AdsManager;

public class SettingActivity extends AppCompatActivity {

    /**
     * Eight colors, the last given as a packed ARGB integer.
     */
    public static final int[] colorPalette = {
            Color.BLUE,
            Color.CYAN,
            Color.GRAY,
            Color.GREEN,
            Color.MAGENTA,
            Color.RED,
            Color.YELLOW,
            0xFF6000FF
    };
    //0: Default color
    public static final int[] cajonImages = {
            R.drawable.cajon_0,
            R.drawable.cajon_1,
            R.drawable.cajon_2,
            R.drawable.cajon_3,
            R.drawable.cajon_4,
            R.drawable.cajon_5,
            R.drawable.cajon_6,
            R.drawable.cajon_7,
            R.drawable.cajon_1
    };
    //Bound object
    RadioGroup animationGroup;
    /**
     * Off means no animation, stored as 4.
     */
    Switch animationSwitch;
    RadioGroup cajonTypeGroup;

    /**
     * Runs after setContentView and before loadSettings, which needs these views.
     */
    private void bindViews() {
        animationGroup = findViewById(R.id.rgAnimationType);
        animationSwitch = findViewById(R.id.switchAnimation);
        cajonTypeGroup = findViewById(R.id.rgCajonType);
    }

    public void loadSettings(){
        SharedPreferences cajonSettings = getSharedPreferences("CajonPreferences", Context.MODE_PRIVATE);
        //Animation setting
        int animationKey = cajonSettings.getInt("Cajon_animationKey", 4);
        //DrawCajon
        int musicKey = cajonSettings.getInt("Cajon_musicKey",0);
        // Codes: 1 flower, 2 bubble, 3 star, 5 flame, 6 spark; 4 turns the switch off and disables
        // every radio in the group. Any other value leaves the controls as the layout set them.
        switch (animationKey){
            case 1:
                animationGroup.check(R.id.rbTypeFlower);
                break;
            case 2:
                animationGroup.check(R.id.rbTypeBubble);
                break;
            case 3:
                animationGroup.check(R.id.rbTypeStar);
                break;
            case 4:
                animationSwitch.setChecked(false);
                for(int i = 0;i < animationGroup.getChildCount();i++){
                    animationGroup.getChildAt(i).setEnabled(false);
                }
                break;
            case 5:
                animationGroup.check(R.id.rbTypeFlame);
                break;
            case 6:
                animationGroup.check(R.id.rbTypeSpark);
                break;
        }

        // musicKey 0 to 8 selects rbType0 to rbType8; the same index picks the sound array in
        // MainActivity and the picture in cajonImages.
        switch (musicKey){
            case 0 :
                cajonTypeGroup.check(R.id.rbType0);
                break;
            case 1 :
                cajonTypeGroup.check(R.id.rbType1);
                break;
            case 2:
                cajonTypeGroup.check(R.id.rbType2);
                break;
            case 3:
                cajonTypeGroup.check(R.id.rbType3);
                break;
            case 4:
                cajonTypeGroup.check(R.id.rbType4);
                break;
            case 5:
                cajonTypeGroup.check(R.id.rbType5);
                break;
            case 6:
                cajonTypeGroup.check(R.id.rbType6);
                break;
            case 7:
                cajonTypeGroup.check(R.id.rbType7);
                break;
            case 8:
                cajonTypeGroup.check(R.id.rbType8);
                break;
        }
    }

    public void saveSettings(){
        //Save data
        SharedPreferences cajonSettings = getSharedPreferences("CajonPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cajonSettings.edit();
        //Star animation unless another one is checked
        int animationId = 3;
        // With the switch off, the checked radio is ignored.
        if(!animationSwitch.isChecked()){
            animationId = 4;
        }
        else {
            // rbTypeStar has no case and keeps the default 3. Example: switch on with bubble
            // checked stores 2; switch on with nothing checked stores 3.
            switch (animationGroup.getCheckedRadioButtonId()) {
                case R.id.rbTypeFlower:
                    animationId = 1;
                    break;
                case R.id.rbTypeBubble:
                    animationId = 2;
                    break;
                case R.id.rbTypeFlame:
                    animationId = 5;
                    break;
                case R.id.rbTypeSpark:
                    animationId = 6;
                    break;
            }
        }
        editor.putInt("Cajon_animationKey", animationId);
        //::Assign cajon type//
        int cajonType;
        // getCheckedRadioButtonId returns -1 when nothing is checked, which falls to default and
        // stores 0.
        switch (cajonTypeGroup.getCheckedRadioButtonId()) {
            case R.id.rbType1:
                cajonType = 1;
                break;
            case R.id.rbType2:
                cajonType = 2;
                break;
            case R.id.rbType3:
                cajonType = 3;
                break;
            case R.id.rbType4:
                cajonType = 4;
                break;
            case R.id.rbType5:
                cajonType = 5;
                break;
            case R.id.rbType6:
                cajonType = 6;
                break;
            case R.id.rbType7:
                cajonType = 7;
                break;
            case R.id.rbType8:
                cajonType = 8;
                break;
            case R.id.rbType0:
            default:
                cajonType = 0;
                break;
        }
        editor.putInt("Cajon_musicKey", cajonType);
        // apply updates the in-memory values at once and writes to disk in the background, so
        // MainActivity's next read sees the new values.
        editor.apply();

    }

    /*
     * Main process
     */
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animation_setting);
        bindViews();
        // Action bar actions

        try {
            // getSupportActionBar returns null when the theme has no action bar; the up arrow is
            // then left out and the error only logged.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (NullPointerException e){
            Log.e("Cajon", e.toString());
        }
        //Show saved settings
        loadSettings();
        // Attached after loadSettings, so turning the switch off while loading does not reach
        // ChildToggleListener.
        animationSwitch.setOnCheckedChangeListener(new ChildToggleListener(this));

        AdsManager.showAds(this);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Saves, then closes; finishing also runs onPause, which saves the same values
                // again.
                saveSettings();
                finish();
                return true;

            default:
                break;
        }

        // Other items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause covers the back button and leaving the app, and it runs before
        // MainActivity resumes.
        saveSettings();
    }
}
