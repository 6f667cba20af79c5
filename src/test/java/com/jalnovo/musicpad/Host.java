/*
 * Helpers shared by the Robolectric tests. start installs the test media store provider, points
 * public folders at the external storage root, and builds and sets up whichever activity the
 * manifest's launcher entry names; launch keeps only the activity. setUpMedia fixes player timing
 * and turns a file descriptor source into its offset string, which PadsTest compares with asset
 * offsets. The dialog and row helpers act on whatever an earlier call left showing, and they run
 * the main looper so that posted work is done before a test checks.
 */
package com.jalnovo.musicpad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

import mediastore.MediaStoreProvider;

/** What the tests share: starting the app as Android does, and driving its dialogs and lists. */
final class Host {

    private Host() {
    }

    /**
     * Builds the activity that the manifest's MAIN/LAUNCHER entry names, as the launcher does, with
     * the media store stand-in from stubs/ in place of the host's, and the public folders such as
     * Music under the external storage root, as on a device.
     */
    @SuppressWarnings("unchecked")
    static ActivityController<DashboardActivity> start() throws Exception {
        mediaStore();
        // recordingFolder resolves Music through this same setting, so test and activity agree on
        // one path.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // The first match is taken; with no launcher entry, get(0) throws.
        Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        // The cast through Object compiles for any class; a launcher activity of another type
        // fails only when get() assigns it.
        return (ActivityController<DashboardActivity>) (Object) Robolectric.buildActivity(activity, main).setup();
    }

    /** Puts the stand-in in place of the host's media store, once a test. */
    static void mediaStore() {
        ContentProviderClient client = RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(MediaStore.AUTHORITY);
        // Checking first keeps a test that calls mediaStore before start from registering the
        // provider twice; the client is closed either way.
        boolean placed = client != null && client.getLocalContentProvider() instanceof MediaStoreProvider;
        if (client != null) {
            client.close();
        }
        if (!placed) {
            Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        }
    }

    static DashboardActivity launch() throws Exception {
        return start().get();
    }

    /**
     * Grants both permissions, gives every source a second of media, and names a file descriptor
     * source by its offset. As in a new process, no song player is left from an earlier test.
     */
    static void setUpMedia() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(DashboardActivityTest.BOTH);
        AllMusicAdapter.mainMusicPlayer = null;
        // A 1000 ms length and no preparation delay make players ready at once and let short
        // sounds end inside a two-second idle.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        DataSource.setFileDescriptorTransform((fd, offset) -> String.valueOf(offset));
    }

    static File recordingFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "LaunchPad Recording");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    static String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** The given row of the song list, as it is drawn now. */
    static View row(DashboardActivity activity, int row) {
        return activity.adapter.getView(row, null, activity.lstSongs);
    }

    /** Taps the play button of the given row of the song list. */
    static MediaPlayer tapPlay(DashboardActivity activity, int row) {
        row(activity, row).findViewById(R.id.imgPlayPause).performClick();
        idle();
        // The player is read after the tap, so a second tap on a playing row returns the same
        // object.
        return AllMusicAdapter.mainMusicPlayer;
    }
}
