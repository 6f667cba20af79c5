/*
 * Robolectric tests of the pads, side buttons, stop paths, drawer and interstitial of the main
 * screen, with both permissions granted and every source one second long. Because Host makes a
 * player's source its asset's offset, assertPlaysAsset names the asset by comparing offsets.
 * playSongAndPads builds one scene, a recording playing from the recordings tab with pads 0 and 44
 * looping. assertAllStopped checks that scene after each way of stopping: stop-all, the exit
 * dialog's Yes, and destroying the activity.
 */
package com.jalnovo.musicpad;

import static com.jalnovo.musicpad.Host.clickDialogButton;
import static com.jalnovo.musicpad.Host.launch;
import static com.jalnovo.musicpad.Host.tapPlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PadsTest {

    @Before
    public void setUp() {
        Host.setUpMedia();
    }

    /** Assets lie at different offsets in the app's package, so the offset tells which one plays. */
    static void assertPlaysAsset(DashboardActivity activity, MediaPlayer player, String asset) throws Exception {
        AssetFileDescriptor fd = activity.getAssets().openFd(asset);
        // The expected source is built the way Host's transform builds the player's, from the
        // descriptor's start offset.
        assertEquals(DataSource.toDataSource(String.valueOf(fd.getStartOffset())), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    @Test
    public void padLoopsItsSoundUntilUnchecked() throws Exception {
        DashboardActivity activity = launch();
        // Checking the pad starts its player at once, with no looper idle needed.
        activity.check[11].setChecked(true);
        MediaPlayer player = activity.mediaPlayer[11];
        assertPlaysAsset(activity, player, "electro_2.mp3");
        assertTrue(player.isLooping());

        activity.check[11].setChecked(false);
        // Unchecking releases the player rather than pausing it.
        assertEquals(State.END, shadowOf(player).getState());
    }

    @Test
    public void sideButtonPlaysItsSoundOncePerPress() throws Exception {
        DashboardActivity activity = launch();
        activity.rightButton[2].performClick();
        MediaPlayer first = activity.rightMediaPlayer[2];
        assertPlaysAsset(activity, first, "right_3.mp3");
        assertFalse(first.isLooping());
        activity.rightButton[2].performClick();
        // Each press puts a new player in the slot, so the first is reachable only through this
        // local.
        MediaPlayer second = activity.rightMediaPlayer[2];
        assertNotSame(first, second);
        // Presses overlap: the earlier sound keeps playing beside the new one.
        assertTrue(first.isPlaying() && second.isPlaying());

        // Two seconds passes the one-second length, so both players complete and are released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(State.END, shadowOf(first).getState());
        assertEquals(State.END, shadowOf(second).getState());
    }

    /** A recording in the folder plays from the recordings tab, beside two checked pads. */
    static MediaPlayer[] playSongAndPads(DashboardActivity activity) throws Exception {
        // folderPath exists because both permissions were granted before launch; an empty file is
        // enough because media info comes from setUpMedia.
        new File(activity.folderPath, "RC_1.mp3").createNewFile();
        activity.linRecording.performClick();
        MediaPlayer song = tapPlay(activity, 0);
        activity.check[0].setChecked(true);
        // Pads 0 and 44 are the first and last entries of check.
        activity.check[44].setChecked(true);
        assertTrue(song.isPlaying() && activity.mediaPlayer[0].isPlaying() && activity.mediaPlayer[44].isPlaying());
        return new MediaPlayer[]{song, activity.mediaPlayer[0], activity.mediaPlayer[44]};
    }

    static void assertAllStopped(DashboardActivity activity, MediaPlayer[] players) {
        // The song need only stop, while pad players must reach END, which release gives.
        assertFalse(players[0].isPlaying());
        assertEquals(State.END, shadowOf(players[1]).getState());
        assertEquals(State.END, shadowOf(players[2]).getState());
        for (CheckBox pad : activity.check) {
            assertFalse(pad.isChecked());
        }
    }

    @Test
    public void stopAllStopsTheSongAndEveryPad() throws Exception {
        DashboardActivity activity = launch();
        MediaPlayer[] players = playSongAndPads(activity);
        activity.btnStopAllSound.performClick();
        assertAllStopped(activity, players);
        // Stop-all must leave the screen open, unlike the exit dialog's Yes.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitDialogYesStopsEverythingAndClosesNoStays() throws Exception {
        DashboardActivity activity = launch();
        MediaPlayer[] players = playSongAndPads(activity);
        activity.onBackPressed();
        // No closes the dialog and leaves song and pads playing.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(players[0].isPlaying() && players[2].isPlaying());

        activity.onBackPressed();
        assertEquals("Exit App", Host.dialogTitle());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertAllStopped(activity, players);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingTheScreenStopsEverything() throws Exception {
        ActivityController<DashboardActivity> controller = Host.start();
        MediaPlayer[] players = playSongAndPads(controller.get());
        // Teardown alone, with no button or dialog, must stop everything.
        controller.pause().stop().destroy();
        assertAllStopped(controller.get(), players);
    }

    @Test
    public void drawerToggleShowsAndHidesTheDrawer() throws Exception {
        DashboardActivity activity = launch();
        activity.imgToggle.performClick();
        assertEquals(View.VISIBLE, activity.relDrawer.getVisibility());
        assertTrue(activity.relDrawer.getAnimation() instanceof TranslateAnimation);
        activity.imgToggle.performClick();
        // The second tap only has to end with the drawer GONE.
        assertEquals(View.GONE, activity.relDrawer.getVisibility());
    }

    @Test
    public void closingAnInterstitialRequestsAnother() throws Exception {
        DashboardActivity activity = launch();
        InterstitialAd shown = activity.mInterstitialAd;
        // The listener is called directly for a closed ad; the activity must then replace the
        // field with a new interstitial.
        shown.getAdListener().onAdClosed();
        assertNotSame(shown, activity.mInterstitialAd);
    }
}
