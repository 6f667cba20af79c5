/*
 * Stand-in for the device's media store, for the host (Robolectric), whose own media provider keeps
 * one list for both volumes. This one keeps the audio rows of each volume, external and internal, in a
 * SQLite table of its own, and answers the media store's audio URIs of both volumes.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;

public class MediaStoreProvider extends ContentProvider {

    private static final String[] VOLUMES = {"external", "internal"};
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String volume : VOLUMES) {
            db.execSQL("CREATE TABLE " + volume + " (" + Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Media.ALBUM_ID + " INTEGER, " + Media.ALBUM + " TEXT, " + Media.ARTIST + " TEXT, "
                    + Media.DISPLAY_NAME + " TEXT, " + Media.DATA + " TEXT, " + Media.IS_MUSIC + " INTEGER)");
        }
        return true;
    }

    /** The table of the volume that an audio URI names, as in content://media/external/audio/media. */
    private static String table(Uri uri) {
        for (String volume : VOLUMES) {
            if (("/" + volume + "/audio/media").equals(uri.getPath())) {
                return volume;
            }
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the two exact audio collection paths are answered here; an item URI such as the one
        // insert returns throws, while the device's media store answers it.
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Delete and update throw here, while the device's media store changes the matching rows.
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
