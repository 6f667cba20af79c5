/*
 * Robolectric tests of the song list: the music tab's merge of both media store volumes, the
 * recordings tab, the play button, pausing on a ringing call, recording and its controls, and the
 * long-press menu. Songs go in through the content resolver, so Host.mediaStore must run before
 * addSong. Recordings are empty files made in folderPath before the tab is chosen.
 * ShadowDeviceRecorder makes prepare fail when the folder is gone.
 */
package com.jalnovo.musicpad;

import static com.jalnovo.musicpad.Host.launch;
import static com.jalnovo.musicpad.Host.tapPlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongsTest {

    @Before
    public void setUp() {
        Host.setUpMedia();
    }

    /**
     * isMusic is 1 for music and 0 otherwise; the artist and a /music/ path follow from the file
     * name, so a row's getSongUrl is predictable.
     */
    static void addSong(Uri volume, String file, int albumId, int isMusic) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, file);
        values.put(MediaStore.Audio.Media.ARTIST, "Artist of " + file);
        values.put(MediaStore.Audio.Media.DATA, "/music/" + file);
        values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        values.put(MediaStore.Audio.Media.IS_MUSIC, isMusic);
        RuntimeEnvironment.getApplication().getContentResolver().insert(volume, values);
    }

    static List<String> names(List<SongModel> songs) {
        List<String> names = new ArrayList<>();
        for (SongModel song : songs) {
            names.add(song.getSongName());
        }
        return names;
    }

    static int iconOf(DashboardActivity activity, int row, int id) {
        return shadowOf(((ImageView) Host.row(activity, row).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Two recordings in the folder, shown on the recordings tab. */
    static DashboardActivity onRecordingsTab() throws Exception {
        DashboardActivity activity = launch();
        new File(activity.folderPath, "RC_1.mp3").createNewFile();
        // Files are made after launch but before the tab is chosen, so the click lists them.
        new File(activity.folderPath, "RC_2.mp3").createNewFile();
        activity.linRecording.performClick();
        return activity;
    }

    static void longPress(DashboardActivity activity, int row) {
        ListView list = activity.lstSongs;
        // The listener is called directly, with the row's position given as its id too.
        list.getOnItemLongClickListener().onItemLongClick(list, Host.row(activity, row), row, row);
    }

    static void chooseMenuItem(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        Host.idle();
    }

    @Test
    public void musicTabListsExternalThenInternalMusicWithoutExtension() throws Exception {
        // The provider must be in place before rows go in; the mediaStore call inside launch then
        // leaves it as it is.
        Host.mediaStore();
        addSong(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "b.mp3", 1, 1);
        addSong(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "a.live.mp3", 2, 1);
        // This row has IS_MUSIC 0, so it must not be listed.
        addSong(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "voice note.amr", 2, 0);
        addSong(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "ring.ogg", 2, 1);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DashboardActivity activity = launch();
        // Trace: external music comes first in name order, a.live before b though inserted after
        // it; only the last dot's extension is cut, so a.live.mp3 gives a.live; the internal ring
        // follows.
        assertEquals(List.of("a.live", "b", "ring"), names(activity.listSongs));
        assertEquals("/music/a.live.mp3", activity.listSongs.get(0).getSongUrl());
        assertEquals(R.drawable.music, iconOf(activity, 0, R.id.img_list_all));
        // Album 2 keeps a.live and ring, because b is album 1 and the voice note is not music.
        assertEquals(List.of("a.live", "ring"), names(PlayerUtils.getAllSongList(activity, 2)));

        // Unmounted storage drops the external volume when the music tab is reopened.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        activity.linMusic.performClick();
        assertEquals(List.of("ring"), names(activity.listSongs));
        // A cursor opened in PlayerUtils and never closed would show here with PlayerUtils in its
        // stack.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            assertFalse(Arrays.toString(open.getStackTrace()).contains(PlayerUtils.class.getName()));
        }
    }

    @Test
    public void recordingsTabListsEveryFileInTheFolder() throws Exception {
        DashboardActivity activity = onRecordingsTab();
        assertTrue(activity.isRecordingTab);
        List<String> names = names(activity.listSongs);
        // Folder listing order is unspecified, so names are sorted before comparing; recordings
        // keep their extension.
        names.sort(null);
        assertEquals(List.of("RC_1.mp3", "RC_2.mp3"), names);
        assertEquals(R.drawable.list_record, iconOf(activity, 0, R.id.img_list_all));
    }

    @Test
    public void playButtonPlaysItsRowAndStopsItWhenTappedAgain() throws Exception {
        DashboardActivity activity = onRecordingsTab();
        MediaPlayer first = tapPlay(activity, 0);
        assertTrue(first.isPlaying());
        MediaPlayer second = tapPlay(activity, 1);
        // Tapping another row makes a new player and moves the playing mark to that row's model.
        assertNotSame(first, second);
        assertTrue(second.isPlaying());
        assertEquals(DataSource.toDataSource(activity.listSongs.get(1).getSongUrl()), shadowOf(second).getDataSource());
        assertFalse(activity.listSongs.get(0).isPlaying());
        assertTrue(activity.listSongs.get(1).isPlaying());
        assertEquals(R.drawable.btnplayselector, iconOf(activity, 0, R.id.imgPlayPause));
        assertEquals(R.drawable.btnpauseselector, iconOf(activity, 1, R.id.imgPlayPause));

        // Tapping the playing row again stops that same player instead of making another.
        assertSame(second, tapPlay(activity, 1));
        assertFalse(second.isPlaying());
    }

    @Test
    public void ringingCallPausesTheSong() throws Exception {
        DashboardActivity activity = onRecordingsTab();
        MediaPlayer song = tapPlay(activity, 0);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // The ringing state reaches the app without an idle, and the song must be paused, not
        // released.
        assertEquals(State.PAUSED, shadowOf(song).getState());
    }

    @Test
    public void recordAndStopSwitchControlsAndLeavingEndsRecording() throws Exception {
        ActivityController<DashboardActivity> controller = Host.start();
        DashboardActivity activity = controller.get();
        activity.record.performClick();
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "myAudioRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        // The name is RC_, eight digits, an underscore, six digits and .mp3, placed in folderPath.
        assertTrue(new File(activity.outputFile).getName().matches("RC_\\d{8}_\\d{6}\\.mp3"));
        assertEquals(new File(activity.folderPath), new File(activity.outputFile).getParentFile());
        assertFalse(activity.record.isEnabled());
        assertTrue(activity.stopRecord.isEnabled());
        assertEquals("Recording started", ShadowToast.getTextOfLatestToast());

        activity.stopRecord.performClick();
        // Stop releases the recorder rather than only stopping it.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertTrue(activity.record.isEnabled());
        assertFalse(activity.stopRecord.isEnabled());
        assertEquals("Audio recorded successfully", ShadowToast.getTextOfLatestToast());

        activity.record.performClick();
        recorder = ReflectionHelpers.getField(activity, "myAudioRecorder");
        controller.pause();
        // Pausing the screen mid-recording must release the recorder.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    /** Opens the output file when preparing, as a device's recorder does, so a missing folder fails. */
    @Implements(MediaRecorder.class)
    public static class ShadowDeviceRecorder {
        private String path;

        @Implementation
        protected void setOutputFile(String path) {
            this.path = path;
        }

        @Implementation
        protected void prepare() throws IOException {
            // Opening for read-write throws FileNotFoundException, an IOException, when the parent
            // folder is missing.
            new RandomAccessFile(path, "rw").close();
        }
    }

    @Test
    @Config(shadows = ShadowDeviceRecorder.class)
    public void recordingThatCannotStartLeavesTheControlsAndScreenUsable() throws Exception {
        ActivityController<DashboardActivity> controller = Host.start();
        DashboardActivity activity = controller.get();
        // Removing the empty folder makes the next prepare throw; the controls must stay idle and
        // no start toast may show.
        assertTrue(new File(activity.folderPath).delete());
        activity.record.performClick();
        assertTrue(activity.record.isEnabled());
        assertFalse(activity.stopRecord.isEnabled());
        assertNotEquals("Recording started", ShadowToast.getTextOfLatestToast());
        // Pause must also cope with a recorder that never started.
        controller.pause();
    }

    @Test
    public void recordingMenuDeletesSharesAndCancels() throws Exception {
        Host.mediaStore();
        // Gives the music tab a row to long-press at the end.
        addSong(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "ring.ogg", 1, 1);
        DashboardActivity activity = onRecordingsTab();
        SongModel kept = activity.listSongs.get(1);
        File deleted = new File(activity.listSongs.get(0).getSongUrl());
        longPress(activity, 0);
        chooseMenuItem(0);
        assertFalse(deleted.exists());
        // Item 0 deletes row 0's file and drops its model, leaving the kept model object as the
        // only row.
        assertEquals(List.of(kept), activity.listSongs);
        assertEquals(1, activity.adapter.getCount());
        assertEquals("Recording deleted successfully", ShadowToast.getTextOfLatestToast());

        longPress(activity, 0);
        chooseMenuItem(1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The share goes out as a content URI under the package name, with read permission granted
        // to the receiver.
        assertEquals("content", stream.getScheme());
        assertEquals(activity.getPackageName(), stream.getAuthority());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        longPress(activity, 0);
        chooseMenuItem(2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Cancel only closes the menu, and the other recording is untouched.
        assertTrue(new File(kept.getSongUrl()).exists());

        activity.linMusic.performClick();
        longPress(activity, 0);
        // On the music tab a long press opens no menu, so the latest dialog is still the closed
        // one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
