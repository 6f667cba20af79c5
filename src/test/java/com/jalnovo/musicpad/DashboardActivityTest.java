/*
 * Robolectric tests of what the main screen does on start, each launching it through Host as the
 * launcher would and reading its package-visible fields. They cover the initial views and ads, and
 * the install-referrer client, which is made only on a first run with a network. They also cover
 * the permission flow for recording: the folder is made at once when both permissions are held,
 * only the missing ones are requested otherwise, and any denial leaves a dialog whose OK finishes
 * the activity.
 */
package com.jalnovo.musicpad;

import static com.jalnovo.musicpad.Host.clickDialogButton;
import static com.jalnovo.musicpad.Host.launch;
import static com.jalnovo.musicpad.Host.recordingFolder;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /**
     * The two permissions recording needs, in the order they are requested when neither is held.
     */
    static final String[] BOTH = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void start() throws Exception {
        DashboardActivity activity = launch();
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        for (int i = 0; i < 45; i++) {
            assertEquals(View.VISIBLE, activity.check[i].getVisibility());
        }
        for (View view : new View[]{activity.rightButton[0], activity.rightButton[3], activity.btnStopAllSound,
                activity.record, activity.stopRecord, activity.imgToggle}) {
            assertEquals(View.VISIBLE, view.getVisibility());
        }
        // Recording starts idle: record is usable, stop is not, and the list is not on the
        // recordings tab.
        assertTrue(activity.record.isEnabled());
        assertFalse(activity.stopRecord.isEnabled());
        assertFalse(activity.isRecordingTab);
        assertTrue(activity.linBottomAds.getChildAt(0) instanceof AdView);
        assertNotNull(activity.mInterstitialAd);
    }

    @Test
    public void installReferrerIsAskedOnFirstRunWithNetworkOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no network no client is made and the first-run flag stays at its default of true,
        // so a later launch online still gets its turn.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNull(launch().referrerClient);
        assertTrue(app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("isFirstRun", true));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertNotNull(launch().referrerClient);
        // The first online launch stores false, so a third launch, still online, makes no client.
        assertFalse(app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("isFirstRun", true));
        assertNull(launch().referrerClient);
    }

    @Test
    public void recordingFolderIsCreatedWhenPermissionsAreHeld() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BOTH);
        DashboardActivity activity = launch();
        assertTrue(recordingFolder().isDirectory());
        // When both permissions are already held, nothing is asked.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void onlyMissingPermissionsAreRequestedAndGrantCreatesFolder() throws Exception {
        int granted = PackageManager.PERMISSION_GRANTED;
        // Round 0 holds neither permission, so both are asked; round 1 grants audio first, so only
        // storage is asked.
        String[][] asked = {BOTH, {Manifest.permission.WRITE_EXTERNAL_STORAGE}};
        int[][] answers = {{granted, granted}, {granted}};
        for (int i = 0; i < asked.length; i++) {
            if (i == 1) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            }
            DashboardActivity activity = launch();
            // The path stays null until the result handler sees every answer granted; then it is
            // set and the folder created.
            assertNull(activity.folderPath);
            assertArrayEquals(asked[i], shadowOf(activity).getLastRequestedPermission().requestedPermissions);

            activity.onRequestPermissionsResult(153, asked[i], answers[i]);
            assertEquals(recordingFolder(), new File(activity.folderPath));
            assertTrue(recordingFolder().isDirectory());
        }
    }

    @Test
    public void deniedPermissionShowsDialogWhoseOkClosesTheScreen() throws Exception {
        // Nothing is granted before either launch and the handler is called directly, so round 1
        // feeds a one-entry denial that differs from what was asked.
        int[][] answers = {{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}, {PackageManager.PERMISSION_DENIED}};
        String[][] asked = {BOTH, {Manifest.permission.WRITE_EXTERNAL_STORAGE}};
        for (int i = 0; i < answers.length; i++) {
            DashboardActivity activity = launch();
            activity.onRequestPermissionsResult(153, asked[i], answers[i]);
            assertFalse(recordingFolder().exists());
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertTrue(activity.isFinishing());
        }
    }
}
