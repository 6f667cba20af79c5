/*
 * Runs the main screen of a sound pad: 45 checkboxes each loop an asset sound while checked, four
 * side buttons each play a short asset sound once, and a list shows either songs from
 * PlayerUtils.getAllSongList or the files in a public recording folder. The recording folder path
 * is assigned only once microphone and storage permission are in place: directly in onCreate below
 * Marshmallow or when already granted, otherwise later in onRequestPermissionsResult. Recording,
 * the recordings tab and sharing all use that path. onCreate must run initializeView before
 * setListenerToView and selectMusicTab, because both use the views it looks up. The adapter's
 * static mainMusicPlayer is stopped or paused from the stop-all button, the call-state listener,
 * the exit dialog and onDestroy.
 */
package com.jalnovo.musicpad;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DashboardActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * it only has to be unique among this activity's requests.
     */
    private static final int MY_PERMISSIONS_REQUEST_MULTIPLE = 153;
    LinearLayout linMusic, linRecording, relDrawer, linTopAds, linBottomAds;
    ImageView imgToggle, record, stopRecord;
    ListView lstSongs;

    /**
     * Slot i holds the checkbox whose id is checkboxID[i]. handlePlayer takes 1-based numbers, so
     * checkbox n lives in check[n - 1].
     */
    CheckBox[] check = new CheckBox[45];
    Button btnStopAllSound, rightButton[] = new Button[4];
    /**
     * The order here fixes which sound each box plays: index i pairs with check[i], mediaPlayer[i]
     * and sounds[i], so all four arrays need 45 entries.
     */
    int[] checkboxID = {R.id.check1, R.id.check2, R.id.check3, R.id.check4, R.id.check5, R.id.check6, R.id.check7, R.id.check8,
            R.id.check9, R.id.check10, R.id.check11, R.id.check12, R.id.check13, R.id.check14, R.id.check15, R.id.check16, R.id.check17,
            R.id.check18, R.id.check19, R.id.check20, R.id.check21, R.id.check22, R.id.check23, R.id.check24, R.id.check25, R.id.check26,
            R.id.check27, R.id.check28, R.id.check29, R.id.check30, R.id.check31, R.id.check32, R.id.check33, R.id.check34, R.id.check35,
            R.id.check36, R.id.check37, R.id.check38, R.id.check39, R.id.check40, R.id.check41, R.id.check42, R.id.check43, R.id.check44,
            R.id.check45};

    /**
     * One looping player per checkbox slot, created fresh each time its box is checked.
     */
    MediaPlayer[] mediaPlayer = new MediaPlayer[45];
    MediaPlayer[] rightMediaPlayer = new MediaPlayer[4];
    /**
     * Asset names by checkbox index, in runs of nine styles per row number; for example check10
     * gives index 9, which is "arabic_2.mp3".
     */
    String[] sounds = new String[]{"arabic_1.mp3", "basdrum_1.mp3", "electro_1.mp3", "flute_1.mp3", "hiphop_1.mp3",
            "metal_1.mp3", "pad_1.mp3", "tabla_1.mp3", "techno_1.mp3", "arabic_2.mp3", "basdrum_2.mp3", "electro_2.mp3", "flute_2.mp3",
            "hiphop_2.mp3", "metal_2.mp3", "pad_2.mp3", "tabla_2.mp3", "techno_2.mp3", "arabic_3.mp3", "basdrum_3.mp3", "electro_3.mp3",
            "flute_3.mp3", "hiphop_3.mp3", "metal_3.mp3", "pad_3.mp3", "tabla_3.mp3", "techno_3.mp3", "arabic_4.mp3", "basdrum_4.mp3",
            "electro_4.mp3", "flute_4.mp3", "hiphop_4.mp3", "metal_4.mp3", "pad_4.mp3", "tabla_4.mp3", "techno_4.mp3", "arabic_5.mp3",
            "basdrum_5.mp3", "electro_5.mp3", "flute_5.mp3", "hiphop_5.mp3", "metal_5.mp3", "pad_5.mp3", "tabla_5.mp3", "techno_5.mp3"};

    /**
     * rightButtonId, rightSounds, rightButton and rightMediaPlayer are all paired by the same
     * 0-based index.
     */
    int[] rightButtonId = {R.id.rightCheck1, R.id.rightCheck2, R.id.rightCheck3, R.id.rightCheck4};
    String[] rightSounds = {"right_1.mp3", "right_2.mp3", "right_3.mp3", "right_4.mp3"};

    /**
     * True while the recordings tab is shown.
     */
    boolean isRecordingTab;
    /**
     * outputFile is rebuilt on each record press. folderPath stays null until one of the
     * permission paths assigns it.
     */
    String outputFile = null, folderPath;
    private MediaRecorder myAudioRecorder;
    ArrayList<SongModel> listSongs;
    AllMusicAdapter adapter;
    InterstitialAd mInterstitialAd;

    /**
     * Created only on a first run with a network connection, and its connection is ended as soon
     * as setup finishes; the response code is not read.
     */
    InstallReferrerClient referrerClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dashboard_activity);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        SharedPreferences sharedPrefs = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // The default of true makes a fresh install read as a first run.
        boolean isFirstRun = sharedPrefs.getBoolean("isFirstRun", true);

        if(Constant.isNetworkConnected(DashboardActivity.this) && isFirstRun) {

            referrerClient = InstallReferrerClient.newBuilder(this).build();
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    referrerClient.endConnection();
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {

                }
            });

            // Cleared right after the connection starts, whether or not setup succeeds. A first
            // launch without network leaves the flag set, so the attempt repeats on a later
            // launch.
            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("isFirstRun", false).apply();
        }

        // Below Marshmallow, permissions are granted at install time, so the folder can be created
        // at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString() + "/LaunchPad Recording/";
            File f = new File(folderPath);
            // The result of mkdirs is not checked, so folderPath is set even if the folder could
            // not be created.
            if (!f.exists())
                f.mkdirs();

        } else {
            // When this returns false, the system dialog is shown and folderPath stays null until
            // onRequestPermissionsResult handles the answer.
            if (checkAndRequestPermissions()) {
                folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString() + "/LaunchPad Recording/";
                File f = new File(folderPath);
                if (!f.exists())
                    f.mkdirs();

            }
        }

        // initializeView must run first because setListenerToView and selectMusicTab dereference
        // the views it looks up.
        initializeView();
        setListenerToView();

        selectMusicTab();

        // Ad setup errors are caught so the screen still opens without the interstitial.
        try {
            loadFullScreenAds();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registered here and unregistered in onDestroy with LISTEN_NONE, so the listener does not
        // outlive the activity.
        final TelephonyManager tmgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tmgr != null)
            tmgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    }

    private void setListenerToView() {

        linMusic.setOnClickListener(this);
        linRecording.setOnClickListener(this);
        imgToggle.setOnClickListener(this);
        record.setOnClickListener(this);
        stopRecord.setOnClickListener(this);
        btnStopAllSound.setOnClickListener(this);
        // Stop stays disabled until a recording actually starts; the images mirror the enabled
        // state of each button.
        stopRecord.setEnabled(false);

        record.setImageResource(R.drawable.record_off);
        stopRecord.setImageResource(R.drawable.stop_disable);

    }

    private void initializeView() {

        linMusic = findViewById(R.id.linMusic);
        linRecording = findViewById(R.id.linRecording);
        imgToggle = findViewById(R.id.imgToggle);
        relDrawer = findViewById(R.id.relDrawer);
        lstSongs = findViewById(R.id.lstSongs);
        record = findViewById(R.id.record);
        stopRecord = findViewById(R.id.stopRecord);
        btnStopAllSound = findViewById(R.id.btnStopAllSound);

        linBottomAds = findViewById(R.id.linBottomAds);
        linTopAds = findViewById(R.id.linTopAds);

        // Needs linBottomAds, so it must stay after that lookup.
        addBannerBottomAds();

        // Bounded by checkboxID.length, so check must be at least as long as checkboxID.
        for (int i = 0; i < checkboxID.length; i++) {

            check[i] = findViewById(checkboxID[i]);
            check[i].setOnCheckedChangeListener(this);

        }

        // Bounded by the length of rightButton, so rightButtonId must have at least four entries.
        for (int i = 0; i < rightButton.length; i++) {

            rightButton[i] = findViewById(rightButtonId[i]);
            rightButton[i].setOnClickListener(this);

        }
    }

    /**
     * Builds a banner sized to the screen width, adds it to the bottom container and starts
     * loading it.
     */
    void addBannerBottomAds() {
        AdView adView = new AdView(this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(getResources().getString(R.string.banner_bottom_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        linBottomAds.addView(adView);
        adView.loadAd(adRequest);
    }

    /**
     * Converts the display width from pixels to density-independent units for the adaptive banner;
     * for example 1080 px at density 3.0 gives 360.
     */
    private AdSize getAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Creates and loads a new interstitial. After each close the listener calls this method again,
     * so a fresh ad is loading for the next displayInterstitial call.
     */
    void loadFullScreenAds() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.fullscreen_id));

        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                try {
                    loadFullScreenAds();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the interstitial only if it has finished loading. With isExit true the activity
     * finishes whether or not an ad appeared; the stop-all button passes false.
     */
    public void displayInterstitial(boolean isExit) {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded())
            mInterstitialAd.show();

        if (isExit) {

            finish();

        }
    }

    /**
     * buttonId is 1-based. The checked state is read back from the checkbox rather than passed in:
     * a checked box starts a new looping player for its asset, and an unchecked box stops and
     * releases its player only if it is currently playing. For example, check7 uses index 6, which
     * is "tabla_1.mp3".
     */
    void handlePlayer(int buttonId) {

        if (check[buttonId - 1].isChecked()) {

            mediaPlayer[buttonId - 1] = new MediaPlayer();
            try {

                // An asset descriptor points into the packaged app file, so the offset and length
                // must be passed along with the file descriptor.
                AssetFileDescriptor descriptor = getAssets().openFd(sounds[buttonId - 1]);
                mediaPlayer[buttonId - 1].setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();

                mediaPlayer[buttonId - 1].setAudioStreamType(AudioManager.STREAM_MUSIC);

                // Looping keeps the pad sound running until its box is unchecked.
                mediaPlayer[buttonId - 1].setLooping(true);

                // prepare is synchronous, so the asset is opened on the UI thread before start.
                mediaPlayer[buttonId - 1].prepare();

                mediaPlayer[buttonId - 1].start();

            } catch (Exception e) {

                // If any step fails, the box stays checked with no sound, and unchecking it later
                // finds no playing player to stop.
                e.printStackTrace();

            }

        } else

        {
            // The isPlaying check skips slots whose player never started.
            if (mediaPlayer[buttonId - 1] != null && mediaPlayer[buttonId - 1].isPlaying()) {
                mediaPlayer[buttonId - 1].stop();
                mediaPlayer[buttonId - 1].release();
            }
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Maps each checkbox id to its 1-based position in checkboxID. This also runs when
        // stop-all, exit or onDestroy call setChecked(false), which is how those paths stop the
        // loops.
        switch (buttonView.getId()) {
            case R.id.check1:

                handlePlayer(1);
                break;
            case R.id.check2:

                handlePlayer(2);
                break;
            case R.id.check3:

                handlePlayer(3);
                break;
            case R.id.check4:
                handlePlayer(4);
                break;
            case R.id.check5:
                handlePlayer(5);
                break;
            case R.id.check6:
                handlePlayer(6);
                break;
            case R.id.check7:
                handlePlayer(7);
                break;
            case R.id.check8:
                handlePlayer(8);
                break;
            case R.id.check9:
                handlePlayer(9);
                break;
            case R.id.check10:
                handlePlayer(10);
                break;
            case R.id.check11:
                handlePlayer(11);
                break;
            case R.id.check12:
                handlePlayer(12);
                break;
            case R.id.check13:
                handlePlayer(13);
                break;
            case R.id.check14:
                handlePlayer(14);
                break;
            case R.id.check15:
                handlePlayer(15);
                break;
            case R.id.check16:
                handlePlayer(16);
                break;
            case R.id.check17:
                handlePlayer(17);
                break;
            case R.id.check18:
                handlePlayer(18);
                break;
            case R.id.check19:
                handlePlayer(19);
                break;
            case R.id.check20:
                handlePlayer(20);
                break;
            case R.id.check21:
                handlePlayer(21);
                break;
            case R.id.check22:
                handlePlayer(22);
                break;
            case R.id.check23:
                handlePlayer(23);
                break;
            case R.id.check24:
                handlePlayer(24);
                break;
            case R.id.check25:
                handlePlayer(25);
                break;
            case R.id.check26:
                handlePlayer(26);
                break;
            case R.id.check27:

                handlePlayer(27);
                break;
            case R.id.check28:
                handlePlayer(28);
                break;
            case R.id.check29:
                handlePlayer(29);
                break;
            case R.id.check30:
                handlePlayer(30);
                break;
            case R.id.check31:
                handlePlayer(31);
                break;
            case R.id.check32:
                handlePlayer(32);
                break;

            case R.id.check33:
                handlePlayer(33);
                break;
            case R.id.check34:
                handlePlayer(34);
                break;
            case R.id.check35:
                handlePlayer(35);
                break;
            case R.id.check36:
                handlePlayer(36);
                break;
            case R.id.check37:
                handlePlayer(37);
                break;
            case R.id.check38:
                handlePlayer(38);
                break;
            case R.id.check39:
                handlePlayer(39);
                break;
            case R.id.check40:
                handlePlayer(40);
                break;
            case R.id.check41:
                handlePlayer(41);
                break;
            case R.id.check42:
                handlePlayer(42);
                break;
            case R.id.check43:
                handlePlayer(43);
                break;
            case R.id.check44:
                handlePlayer(44);
                break;
            case R.id.check45:
                handlePlayer(45);
                break;
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnStopAllSound:
                // Stop-all first tries to show a loaded interstitial but keeps the activity open.
                displayInterstitial(false);
                if (adapter != null && AllMusicAdapter.mainMusicPlayer != null &&
                        AllMusicAdapter.mainMusicPlayer.isPlaying()) {
                    AllMusicAdapter.mainMusicPlayer.stop();
                }

                // setChecked(false) only notifies the listener for boxes whose state changes, so
                // only checked boxes reach handlePlayer and stop their loops.
                for (int i = 0; i < checkboxID.length; i++) {

                    check[i].setChecked(false);

                }
                break;

            case R.id.imgToggle:

                // Toggles the drawer, choosing the slide-in or slide-out animation to match the
                // new visibility.
                if (relDrawer.getVisibility() == View.GONE) {

                    relDrawer.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.left_right);
                    relDrawer.setAnimation(animation);

                } else {

                    relDrawer.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.right_left);
                    relDrawer.setAnimation(animation);

                }
                break;

            case R.id.linMusic:

                selectMusicTab();

                break;

            case R.id.linRecording:

                selectRecordingTab();

                break;

            case R.id.record:

                // Timestamps the file name to the second, so presses in different seconds write to
                // different files.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                String format = sdf.format(new Date());
                outputFile = folderPath + "/RC_" + format + ".mp3";

                // MediaRecorder requires this order: source, then output format, then encoder and
                // file, before prepare and start.
                myAudioRecorder = new MediaRecorder();
                myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                myAudioRecorder.setOutputFile(outputFile);

                try {
                    myAudioRecorder.prepare();
                    myAudioRecorder.start();
                } catch (IllegalStateException | IOException e) {

                    // On failure the recorder is released and cleared, and break skips the button
                    // changes below, so the screen stays in its idle state.
                    e.printStackTrace();
                    myAudioRecorder.release();
                    myAudioRecorder = null;
                    break;
                }

                // Record is disabled while a recording runs, so this button cannot start a second
                // recorder.
                record.setEnabled(false);
                record.setImageResource(R.drawable.record_on);
                stopRecord.setEnabled(true);
                stopRecord.setImageResource(R.drawable.stop_enable);

                Toast.makeText(getApplicationContext(), "Recording started",
                        Toast.LENGTH_LONG).show();

                break;

            case R.id.rightCheck1:
                handleRightPlayer(0);
                break;

            case R.id.rightCheck2:
                handleRightPlayer(1);
                break;

            case R.id.rightCheck3:
                handleRightPlayer(2);
                break;

            case R.id.rightCheck4:
                handleRightPlayer(3);
                break;

            case R.id.stopRecord:

                // The null check covers the case where onPause already stopped the recorder; the
                // buttons and toast still reset in that case.
                if (myAudioRecorder != null) {
                    myAudioRecorder.stop();
                    myAudioRecorder.release();
                    myAudioRecorder = null;
                }

                record.setEnabled(true);
                stopRecord.setEnabled(false);

                record.setImageResource(R.drawable.record_off);
                stopRecord.setImageResource(R.drawable.stop_disable);

                Toast.makeText(getApplicationContext(), "Audio recorded successfully",
                        Toast.LENGTH_LONG).show();

                break;

        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the recording whenever the activity leaves the foreground. A later stop press then
        // finds null and only resets the buttons.
        if (myAudioRecorder != null) {
            myAudioRecorder.stop();
            myAudioRecorder.release();
            myAudioRecorder = null;
        }

    }

    /**
     * buttonId is 0-based (0 to 3) here, unlike handlePlayer. Each press plays the sound once on a
     * new player, which releases itself when the sound ends. Nothing stops the previous player, so
     * fast presses overlap.
     */
    void handleRightPlayer(int buttonId) {

        // The slot is overwritten on every press; the completion listener below releases each
        // player itself.
        rightMediaPlayer[buttonId] = new MediaPlayer();
        try {

            AssetFileDescriptor descriptor = getAssets().openFd(rightSounds[buttonId]);
            rightMediaPlayer[buttonId].setDataSource(descriptor.getFileDescriptor(),
                    descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();

            rightMediaPlayer[buttonId].setAudioStreamType(AudioManager.STREAM_MUSIC);
            rightMediaPlayer[buttonId].setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releases the player once its single play ends, because it does not loop.
                    mp.release();
                }
            });
            rightMediaPlayer[buttonId].prepare();
            rightMediaPlayer[buttonId].start();

        } catch (Exception e) {

            e.printStackTrace();
            // Releases the player whose setup failed.
            rightMediaPlayer[buttonId].release();

        }

    }

    // Pauses the main music player while the phone rings
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // While ringing, the shared player is paused only if it is playing.
            if (state == TelephonyManager.CALL_STATE_RINGING) {

                if (adapter != null && AllMusicAdapter.mainMusicPlayer != null &&
                        AllMusicAdapter.mainMusicPlayer.isPlaying()) {
                    AllMusicAdapter.mainMusicPlayer.pause();
                }

            } else if (state == TelephonyManager.CALL_STATE_IDLE) {

                if (adapter != null && AllMusicAdapter.mainMusicPlayer != null
                        && AllMusicAdapter.mainMusicPlayer.isPlaying()) {
                    AllMusicAdapter.mainMusicPlayer.start();
                }

            }
            // Passes the event on to the base listener after handling it.
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the shared player and unchecks every box, which stops each loop through
        // handlePlayer, then drops the call-state listener.
        if (adapter != null && AllMusicAdapter.mainMusicPlayer != null &&
                AllMusicAdapter.mainMusicPlayer.isPlaying()) {
            AllMusicAdapter.mainMusicPlayer.stop();
        }

        for (int i = 0; i < checkboxID.length; i++) {

            check[i].setChecked(false);

        }

        final TelephonyManager tmgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tmgr != null)
            tmgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void onBackPressed() {

        // Asks for confirmation. Yes stops the shared player and every pad loop before finishing;
        // No only dismisses the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Exit App");
        alert.setMessage("Are you sure want to exit from music pad App");

        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (adapter != null && AllMusicAdapter.mainMusicPlayer != null &&
                        AllMusicAdapter.mainMusicPlayer.isPlaying()) {
                    AllMusicAdapter.mainMusicPlayer.stop();
                }

                for (int i = 0; i < checkboxID.length; i++) {

                    check[i].setChecked(false);

                }

                finish();

            }
        });

        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });

        alert.show();

    }

    /**
     * Marks the music tab with the bar background and rebuilds the list adapter from
     * PlayerUtils.getAllSongList, passing true to the adapter where the recordings tab passes
     * false.
     */
    void selectMusicTab() {
        isRecordingTab = false;
        linMusic.setBackgroundResource(R.drawable.bar);
        linRecording.setBackgroundResource(0);

        try {
            // If loading throws, listSongs keeps its previous value (null on the first call) and
            // the adapter is built with it.
            listSongs = PlayerUtils.getAllSongList(this, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clears the adapter before setting the new one, so the list drops views from the previous
        // tab.
        lstSongs.setAdapter(null);
        adapter = new AllMusicAdapter(this, listSongs, true);
        lstSongs.setAdapter(adapter);

    }

    /**
     * Marks the recordings tab and lists the files from the recording folder, then adds a
     * long-press menu for deleting or sharing a recording.
     */
    void selectRecordingTab() {
        isRecordingTab = true;
        linMusic.setBackgroundResource(0);
        linRecording.setBackgroundResource(R.drawable.bar);

        listSongs = getSongListFromFolder();

        lstSongs.setAdapter(null);
        adapter = new AllMusicAdapter(this, listSongs, false);
        lstSongs.setAdapter(adapter);

        // This listener stays attached after switching back to the music tab, so the
        // isRecordingTab check limits the menu to recordings.
        lstSongs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                if (isRecordingTab) {

                    final CharSequence[] items = new CharSequence[]{"Delete", "Share", "Cancel"};

                    AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
                    builder.setTitle("Option");
                    builder.setItems(items, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int item) {

                            // Choices are matched by their label text, so the strings here must
                            // match the items array.
                            if (items[item].equals("Delete")) {
                                // position is the long-pressed row and indexes listSongs, which
                                // backs the current adapter.
                                final File file = new File(listSongs.get(position).getSongUrl());

                                boolean deleted = file.delete();
                                if (deleted) {

                                    // The entry is removed from the list only after the file
                                    // delete succeeds, which keeps the list and the folder in
                                    // step.
                                    listSongs.remove(position);
                                    adapter.notifyDataSetChanged();

                                    Toast.makeText(DashboardActivity.this, "Recording deleted successfully", Toast.LENGTH_SHORT).show();
                                    // Rescans the deleted path so the media store drops its entry;
                                    // the completion callback does nothing.
                                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {

                                        }
                                    });
                                }

                            } else if (items[item].equals("Share")) {

                                shareRecording(listSongs.get(position).getSongUrl());

                            } else if (items[item].equals("Cancel")) {

                                dialog.dismiss();

                            }

                        }

                    });

                    builder.show();

                }
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    /**
     * Shares a recording through a content URI rather than a raw file path.
     */
    private void shareRecording(String url) {
        // The authority passed here is the package name, so it must match the authority of the
        // FileProvider declared for the app.
        Uri contentUri = FileProvider.getUriForFile(this, getPackageName(), new File(url));

        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.setDataAndType(contentUri, "audio/*");

        i.putExtra(Intent.EXTRA_STREAM, contentUri);
        // The grant flags let the chosen app open the content URI.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        startActivity(Intent.createChooser(i, "Share Recording using"));
    }


    /**
     * Builds one entry per file in the recording folder, using the file name as the title and the
     * absolute path as both artist and URL. It returns an empty list when folderPath is null or
     * empty, or when the folder is missing.
     */
    ArrayList<SongModel> getSongListFromFolder() {

        ArrayList<SongModel> tempList = new ArrayList<>();

        if (folderPath != null && !folderPath.equals("")) {

            File dir = new File(folderPath);
            if (dir.exists() && dir.isDirectory()) {
                File files[] = dir.listFiles();
                for (int i = 0; i < files.length; i++) {

                    SongModel songModel = new SongModel();
                    songModel.setSongName(files[i].getName());
                    songModel.setSongArtistName(files[i].getAbsolutePath());
                    songModel.setSongUrl(files[i].getAbsolutePath());

                    tempList.add(songModel);

                }
            }

        }

        return tempList;

    }

    /**
     * Returns true only when both microphone and storage write are granted. Otherwise it requests
     * just the missing ones and returns false; the answer arrives later in
     * onRequestPermissionsResult.
     */
    private boolean checkAndRequestPermissions() {

        int recordPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (recordPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
        }

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    MY_PERMISSIONS_REQUEST_MULTIPLE);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Branches on how many permissions were requested: with two, both must be granted; with
        // one, only that result is checked. For example, if only RECORD_AUDIO was missing,
        // permissions has length 1 and grantResults[0] decides.
        if (permissions.length > 1) {

            switch (requestCode) {
                case MY_PERMISSIONS_REQUEST_MULTIPLE:
                    // Index 0 is RECORD_AUDIO and index 1 is storage write here, because
                    // checkAndRequestPermissions adds them in that order.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                        folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString() + "/LaunchPad Recording/";
                        File f = new File(folderPath);
                        if (!f.exists())
                            f.mkdirs();

                    } else {
                        // On denial, the dialog's only button finishes the activity, since
                        // recording cannot work without these permissions.
                        new AlertDialog.Builder(this)
                                .setTitle("Permission")
                                .setMessage("Permission is required!\nPlease restart app and allow permission")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .show();

                    }
                    break;
            }

        } else {

            if (requestCode == MY_PERMISSIONS_REQUEST_MULTIPLE) {

                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    new AlertDialog.Builder(this)
                            .setTitle("Permission")
                            .setMessage("Permission is required!\nPlease restart app and allow all permission")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();

                } else {

                    // Creates the recording folder now that the single requested permission was
                    // granted.
                    folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString() + "/LaunchPad Recording/";
                    File f = new File(folderPath);
                    if (!f.exists())
                        f.mkdirs();

                }
            }
        }
    }
}
