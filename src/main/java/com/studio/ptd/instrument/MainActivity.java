/*
 * Hosts the drum screen: it loads a chosen set of drum sounds into a SoundPool, hands the pool and
 * its id lists to CustomView, and drives microphone recording, playback of the latest recording, a
 * lock mode and ads. Sound set and animation come from the CajonPreferences file that
 * SettingActivity writes; onResume reloads them each time the screen returns, so changes apply
 * without a restart. The buttons form a small state machine held in isRecording, isPlaying and
 * isLocked, with recorder and player non-null only while in use, and onPause and the lock button
 * stop whichever is running. The pool is made once in onCreate and released in onDestroy.
 */
package com.studio.ptd.instrument;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.ptdstudio.moderncajon.R;
import com.studio.ptd.instrument.recordaudio.RecordListActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Used as the log tag in getRecordFilePath.
     */
    public static String appName = "Cajon";
    /**
     * Folder name under the shared Music directory where recordings are written.
     */
    public static String recordFolderName = "Modern_Cajon";
    
    private MediaRecorder recorder;
    private SoundPool soundPool;
    /**
     * Sound ids from SoundPool.load, in the order of the chosen resource array; CustomView reads
     * it by key id.
     */
    private ArrayList<Integer> loadedSoundIds = new ArrayList<Integer>();
    /**
     * loadSounds gives it one null slot per array entry; CustomView overwrites slot k with the
     * stream it starts for key k.
     */
    private ArrayList<Integer> playingStreams = new ArrayList<Integer>();  //playing sound Id

    //Animation setting
    private int animationKey;

    // UI widget
    CustomView cajonView;
    ImageButton recordButton;
    ImageButton myRecordButton;
    ImageButton playButton;
    ImageButton lockButton;
    ImageButton effectsButton;
    ImageButton marketingButton;

    // UI
    boolean isRecording = false;
    boolean isPlaying = false;
    boolean isLocked = false;
    /**
     * Index 0 to 8 of the sound set, also used as the cajon picture index.
     */
    private int musicKey;

    // Recording file path
    String recordPath = null;
    // Current playing instance
    MediaPlayer player =  null;

    /*
     * Permission
     */
    private boolean permissionGranted = false;

    /*
     * Release player
     */
    private void stopPlayback() {
        // Callers must make sure player is non-null; release frees the player's resources and the
        // null marks that nothing is playing.
        isPlaying = false;
        player.release();
        player = null;
    }

    /*
     * Process recording
     */
    private void stopRecording() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when no data was captured, e.g. when stop follows start at once. The
            // recorder is released all the same.
        }
        // The null recorder is what onPause and the lock button test to see whether a recording is
        // running.
        recorder.release();
        recorder = null;
        isRecording=false;
    }

    /*
     * Ad
     */
    InterstitialAd interstitialAd;
    /**
     * load request ad by admob
     */
    final void loadAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // addTestDevice marks the listed device so requests from it receive test ads.
        builder.addTestDevice("0B0855C21A501A0C8B390FD535D9677F");
        // Loading runs in the background; onClick checks isLoaded before showing the ad.
        interstitialAd.loadAd(builder.build());
    }
    /**
     * Build a new record file path
     * @return the path, or null if the record folder cannot be created
     */
    public String getRecordFilePath() {
        // mkdirs also creates missing parent folders and returns false on failure, the only case
        // in which this method returns null.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), recordFolderName);
        if (!folder.exists()) {
            //if there is no folder for this App, create folder for it
            if (!folder.mkdirs()) {
                Log.d(appName, "getAudioStorageDir: Fail to create directory!");
                return null;
            }
        }
        //build file path for record
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The stamp is 15 characters, eight date digits, an underscore and six time digits, so
        // names sort by time; two recordings begun within the same second get the same path.
        return folder.getAbsolutePath() +"/Cajon_" +timeStamp + ".3gp";
    }

    /*
     * SoundPool
     */
    public void initSoundPool() {
        // Lets the volume keys adjust the music stream, the one the pool plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // At most 8 streams play at once, which caps how many drum hits can overlap.
        soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
    }


    /**
     * musicId 0 to 8 picks notes0 to notes8, the same range SettingActivity saves; each array
     * entry becomes one key, its index being the key id CustomView computes.
     */
    private void loadSounds(int musicId) {
        // Called on every resume, so the previous set is unloaded before the new one is loaded.
        for (int soundId : loadedSoundIds) {
            soundPool.unload(soundId);
        }
        // These are the same list objects CustomView holds, so clearing and refilling them here
        // reaches the view directly.
        loadedSoundIds.clear();
        playingStreams.clear();
        TypedArray resourceIds;
        //Select music resource for soundPool
        switch (musicId){
            case 0:
                resourceIds = getResources().obtainTypedArray(R.array.notes0);
                break;
            case 1:
                resourceIds = getResources().obtainTypedArray(R.array.notes1);
                break;
            case 2:
                resourceIds = getResources().obtainTypedArray(R.array.notes2);
                break;
            case 3:
                resourceIds = getResources().obtainTypedArray(R.array.notes3);
                break;
            case 4:
                resourceIds = getResources().obtainTypedArray(R.array.notes4);
                break;
            case 5:
                resourceIds = getResources().obtainTypedArray(R.array.notes5);
                break;
            case 6:
                resourceIds = getResources().obtainTypedArray(R.array.notes6);
                break;
            case 7:
                resourceIds = getResources().obtainTypedArray(R.array.notes7);
                break;
            case 8:
                resourceIds = getResources().obtainTypedArray(R.array.notes8);
                break;
            default:
                resourceIds = null;
                break;
        }
        for (int i = 0; i < resourceIds.length(); i++) {
            // getResourceId returns the -1 default when an entry is not a resource reference, and
            // such an entry loads nothing.
            int resourceId = resourceIds.getResourceId(i, -1);
            if (resourceId != -1) {
                // load returns an id at once and decodes in the background; playing it before
                // decoding ends yields no sound.
                loadedSoundIds.add(soundPool.load(getApplicationContext(), resourceId,1));
            }
            //Add a counter check playing effect
            playingStreams.add(null);
        }
        // recycle hands the TypedArray back for reuse, so it must not be read afterwards.
        resourceIds.recycle();
    }

    /**
     * Read user settings
     */
    private void loadPreferences() {
        // Same file and keys SettingActivity writes; the defaults are animation 4, which
        // SettingActivity shows as animation switched off, and sound set 0.
        SharedPreferences cajonSetting = getSharedPreferences("CajonPreferences", Context.MODE_PRIVATE);
        animationKey = cajonSetting.getInt("Cajon_animationKey", 4);
        musicKey = cajonSetting.getInt("Cajon_musicKey", 0);
        // Sounds reload on every call, so the pool from initSoundPool must already exist.
        loadSounds(musicKey);
    }

    /*
     * Bind UI view to resource
     */
    public void bindViews() {
        // Runs after setContentView, or every lookup would return null.
        cajonView = findViewById(R.id.ivModernCajon);
        recordButton = findViewById(R.id.btnRecord);
        myRecordButton = findViewById(R.id.btnMyRecord);
        playButton = findViewById(R.id.btnPlay);
        lockButton = findViewById(R.id.btnLock);
        effectsButton = findViewById(R.id.btnEffects);
        marketingButton = findViewById(R.id.btnMarketing);
    }

    /**
     * Handling Back press
     */
    @Override
    public void onBackPressed() {
        final SharedPreferences cajonSettings = getSharedPreferences("CajonPreferences",Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = cajonSettings.edit();
        // The editor goes to RateDialogListener; this method itself writes nothing.
        boolean rated = cajonSettings.getBoolean("key_rated_app", false);
        Random random = new Random();
        // nextInt(3) gives 0, 1 or 2, so the sum is 1, 2 or 3 and divides by 3 only for 2: the
        // prompt shows on about one back press in three while the app is unrated.
        if (!rated && (random.nextInt(3) + 1) % 3 == 0) {

            /* Create dialog with custom rating */
            Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Dialog);
            // The dialog theme is applied through a ContextThemeWrapper, so the builder styles the
            // dialog without changing the activity's theme.
            AlertDialog.Builder alert = new AlertDialog.Builder(dialogContext);
            alert.setTitle("Rate This App");
            alert.setMessage("We will update app monthly include improve app quality, add new features. \nDo you want to rate app?");

            //Set rating action
            alert.setPositiveButton("Rate App", new RateDialogListener(this,editor));
            alert.setNegativeButton("No Thanks", new ExitDialogListener(this));
            /* Show dialog */
            alert.create().show();
            // Returning here keeps the activity open; what happens next depends on the dialog's
            // button listeners.
            return;
        }
        super.onBackPressed();
    }

    /**
     * Button process
     */
    @Override
    public void onClick(View view) {
        // Buttons are told apart by reference against the fields set in bindViews.
        if (view == recordButton) {
            // Checking permission, if permission not granted ask request
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Android M these two permissions are granted at run time, so both are
                // checked before recording; earlier versions grant them at install.
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

                if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED) {
                    // requestPermissions returns at once and the answer reaches
                    // onRequestPermissionsResult later, which sets permissionGranted; the test
                    // below reads the flag as it stands now, holding the result of an earlier
                    // request. Code 30 matches the one checked there.
                    ActivityCompat.requestPermissions(this, new String[]{permissions[0], permissions[1]}, 30);
                    //Check permission granted
                    if (!permissionGranted) {
                        return;
                    }
                }
            }

            //If is not recording now, Enable recording task
            if (!isRecording) {
                //Set button
                playButton.setEnabled(false);
                // While recording, play, the record list, settings and the menu are disabled,
                // leaving only record and lock usable.
                playButton.setBackgroundResource(R.drawable.play_disable);
                myRecordButton.setEnabled(false);
                myRecordButton.setBackgroundResource(R.drawable.my_record_disable);
                recordButton.setBackgroundResource(R.drawable.stop_record);
                effectsButton.setEnabled(false);
                effectsButton.setBackgroundResource(R.drawable.effect_disable);
                marketingButton.setEnabled(false);
                marketingButton.setBackgroundResource(R.drawable.marketing_disable);
                //Get audio recorder
                recorder = new MediaRecorder();
                // MediaRecorder needs this order: source, output format, encoder, output file,
                // prepare, start; calling them out of order throws IllegalStateException.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                // AAC inside a 3GPP container matches the .3gp name built in getRecordFilePath.
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                //Get file save location
                recordPath = getRecordFilePath();
                //Cannot create record
                if (recordPath == null) {
                    //Release the recorder and set the buttons back, play excepted, as recordPath
                    //no longer holds a recording
                    recorder.release();
                    recorder = null;
                    recordButton.setBackgroundResource(R.drawable.record);
                    myRecordButton.setEnabled(true);
                    myRecordButton.setBackgroundResource(R.drawable.my_record);
                    effectsButton.setEnabled(true);
                    effectsButton.setBackgroundResource(R.drawable.effect);
                    marketingButton.setEnabled(true);
                    marketingButton.setBackgroundResource(R.drawable.marketing);
                    return;
                }
                recorder.setOutputFile(recordPath);
                //run recorder
                try {
                    // prepare can throw IOException and start IllegalStateException; both reach
                    // the catch, which releases the recorder and leaves isRecording false.
                    recorder.prepare();
                    recorder.start();
                    isRecording=true;
                    Toast.makeText(getApplicationContext(), "Start recording", Toast.LENGTH_SHORT).show();
                } catch (Exception e){
                    recorder.release();
                    recorder = null;
                    Toast.makeText(getApplicationContext(),"Unexpected exception: " + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
            //Process when click on press recording
            else {
                //Set button
                recordButton.setBackgroundResource(R.drawable.record);
                // Play is enabled now that recordPath names a finished recording.
                playButton.setEnabled(true);
                playButton.setBackgroundResource(R.drawable.play);
                myRecordButton.setEnabled(true);
                myRecordButton.setBackgroundResource(R.drawable.my_record);
                effectsButton.setEnabled(true);
                effectsButton.setBackgroundResource(R.drawable.effect);
                marketingButton.setEnabled(true);
                marketingButton.setBackgroundResource(R.drawable.marketing);
                // stopRecording clears recorder and isRecording, so the next click starts a new
                // file.
                stopRecording();
                Toast.makeText(getApplicationContext(), "Stop recording", Toast.LENGTH_SHORT).show();
            }
        }
        else if (view == myRecordButton) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO};

                if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED) {
                    // Same request as for the record button, with the same request code.
                    ActivityCompat.requestPermissions(this, new String[]{permissions[0], permissions[1]}, 30);
                    //Check permission granted
                    if (!permissionGranted) {
                        Toast.makeText(getApplicationContext(),"You must allow permission write external storage, record audio to use this function!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            //Goto record list activity
            Intent intent = new Intent(MainActivity.this, RecordListActivity.class);
            // The list opens whether or not anything has been recorded yet.
            startActivity(intent);
        }
        else if(view == playButton){
            if(!isPlaying) {
                //Display button
                recordButton.setEnabled(false);
                recordButton.setBackgroundResource(R.drawable.record_disable);
                playButton.setBackgroundResource(R.drawable.stop);
                // A fresh player each time; stopPlayback releases it, so one player is never
                // reused.
                player = new MediaPlayer();
                try {
                    player.setDataSource(recordPath);
                    // prepare is the synchronous form, returning only when the file is ready to
                    // start.
                    player.prepare();
                } catch (IOException e) {
                    // On a read failure the player is released and the buttons go back to idle
                    // before returning, so isPlaying stays false.
                    player.release();
                    player = null;
                    recordButton.setEnabled(true);
                    recordButton.setBackgroundResource(R.drawable.record);
                    playButton.setBackgroundResource(R.drawable.play);
                    Toast.makeText(getApplicationContext(),"Unexpected exception: " + e.toString(), Toast.LENGTH_SHORT).show();
                    return;
                }
                player.start();
                isPlaying=true;
                player.setOnCompletionListener(new MainPlaybackListener(this));
            }
            else{
                //Display button
                recordButton.setEnabled(true);
                playButton.setBackgroundResource(R.drawable.play);
                // isPlaying true means the start branch created player, which stopPlayback needs.
                stopPlayback();
                Toast.makeText(getApplicationContext(), "Stop playing!", Toast.LENGTH_SHORT).show();
            }
        }
        else if(view == lockButton){
            // While locked every button but lock is disabled, and onResume checks isLocked so
            // returning to the screen does not re-enable them.
            if (isLocked) {
                isLocked = false;
                lockButton.setBackgroundResource(R.drawable.lock);
                //Set button
                myRecordButton.setEnabled(true);
                myRecordButton.setBackgroundResource(R.drawable.my_record);
                recordButton.setEnabled(true);
                recordButton.setBackgroundResource(R.drawable.record);
                effectsButton.setEnabled(true);
                effectsButton.setBackgroundResource(R.drawable.effect);
                marketingButton.setEnabled(true);
                marketingButton.setBackgroundResource(R.drawable.marketing);
            }
            else {
                isLocked = true;
                lockButton.setBackgroundResource(R.drawable.unlock);
                //Check status and stop
                if(player!=null){
                    stopPlayback();
                }
                if(recorder!=null){
                    stopRecording();
                }
                //Set button
                playButton.setBackgroundResource(R.drawable.play_disable);
                recordButton.setBackgroundResource(R.drawable.record_disable);
                myRecordButton.setEnabled(false);
                myRecordButton.setBackgroundResource(R.drawable.my_record_disable);
                recordButton.setEnabled(false);
                playButton.setEnabled(false);
                effectsButton.setEnabled(false);
                effectsButton.setBackgroundResource(R.drawable.effect_disable);
                marketingButton.setEnabled(false);
                marketingButton.setBackgroundResource(R.drawable.marketing_disable);
            }
        }
        else if(view == effectsButton){
            // Choices made there take effect when this activity resumes and reloads preferences.
            Intent settingActivity = new Intent(this,SettingActivity.class);
            startActivity(settingActivity);
            //GG ads
            Random random = new Random();
            // Same one-in-three roll as in onBackPressed; the ad shows only if its background load
            // has finished.
            if((random.nextInt(3) + 1) % 3 == 0 && interstitialAd.isLoaded()){
                interstitialAd.show();
            }
        }
        else if(view == marketingButton){
            //Open link menu
            PopupMenu popup = new PopupMenu(this, view);
            //Inflating the Popup using xml file
            popup.getMenuInflater().inflate(R.menu.main_menu, popup.getMenu());
            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener(new OverflowMenuListener(this));
            // The popup anchors to the marketing button; item clicks go to OverflowMenuListener.
            popup.show();
        }
    }

    /*
     * Main process
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews looks up its views.
        setContentView(R.layout.activity_main);
        //Init Google Admob
        MobileAds.initialize(this, getString(R.string.app_id_ads));
        // Prepare the Interstitial Ad
        interstitialAd = new InterstitialAd(this);
        // Insert the Ad Unit ID
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Set AdsRequest
        loadAdRequest();
        //Close event listener
        interstitialAd.setAdListener(new MainAdListener(this));
        //Process
        bindViews();
        // Must come before loadPreferences, which unloads from and loads into the pool.
        initSoundPool();
        loadPreferences();
        //Nothing recorded to play yet
        playButton.setEnabled(false);

        // One listener, this activity, serves all six buttons.
        recordButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        myRecordButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        effectsButton.setOnClickListener(this);
        marketingButton.setOnClickListener(this);
        //Locate the Banner Ad in activity
        AdView adView = findViewById(R.id.adView);
        // Set AdsRequest
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        //add device id for testing
        adRequestBuilder.addTestDevice("0B0855C21A501A0C8B390FD535D9677F");
        // The banner request uses the same test device as the interstitial.
        adView.loadAd(adRequestBuilder.build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends playback and recording so the player and microphone are freed; a
        // finished recording stays in recordPath.
        if(player!=null){
            stopPlayback();
        }
        if(recorder!=null){
            stopRecording();
            // The recording is kept, so the buttons are set as the record button's stop sets them.
            playButton.setEnabled(true);
            myRecordButton.setBackgroundResource(R.drawable.my_record);
            effectsButton.setEnabled(true);
            effectsButton.setBackgroundResource(R.drawable.effect);
            marketingButton.setEnabled(true);
            marketingButton.setBackgroundResource(R.drawable.marketing);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pool is made in onCreate, so it is released here and not at pause.
        soundPool.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The flag is reset first, so a result with another request code leaves it false.
        permissionGranted = false;
        if (requestCode == 30) {
            // grantResults follows the order requested, index 0 storage and index 1 microphone;
            // both must be granted to set the flag.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Cajon", "Permission Granted");
                permissionGranted = true;
            } else {
                Log.d("Cajon", "Permission Failed");
                Toast.makeText(getApplicationContext(), "You must allow permission write external storage to your mobile device to use this function!",Toast.LENGTH_SHORT).show();
                permissionGranted = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Set button
        if(!isLocked) {
            // Skipped while locked so the lock keeps the buttons off.
            playButton.setBackgroundResource(R.drawable.play);
            recordButton.setBackgroundResource(R.drawable.record);
            recordButton.setEnabled(true);
            myRecordButton.setEnabled(true);
        }
        // Picks up what SettingActivity saved in its onPause, which runs before this resume.
        loadPreferences();
        // setImgDispay returns void, so it must stay last in the chain; the same musicKey picks
        // both the sound set and the picture.
        cajonView.setAnimationType(animationKey).setStreamIds(playingStreams).setSoundIds(loadedSoundIds).setSoundPool(this.soundPool).setImgDispay(musicKey);
    }
}
