/*
 * Builds the player's song list from the Android MediaStore audio table. getAllSongList queries
 * the external volume when Constant.isSDAvailable() returns true, then queries the internal volume
 * in every case, appending rows from both in that order, each sorted by display name. Each row
 * becomes a SongModel holding its display name without the extension, its artist and its file
 * path, marked as not playing. An albumId of -1 means every music track; any other value limits
 * both queries to that album.
 */
package com.jalnovo.musicpad;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

public class PlayerUtils {

    static ArrayList<SongModel> getAllSongList(Context con, int albumId) {
        ArrayList<SongModel> songList = new ArrayList<>();
        try {
            // Only the display name, artist and DATA path reach the model; _ID and ALBUM_ID are
            // read only to be printed.
            String[] projection = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA};
            // Keeps only rows whose IS_MUSIC flag is non-zero.
            String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
            String[] arg = null;
            // For example, albumId 12 gives the selection IS_MUSIC != 0 AND ALBUM_ID=? with the
            // bound argument "12"; -1 leaves arg null because there is no placeholder to fill.
            if (albumId != -1) {
                selection = selection + " AND " + MediaStore.Audio.Media.ALBUM_ID + "=?";
                arg = new String[]{String.valueOf(albumId)};
            }

            if (Constant.isSDAvailable()) {
                System.out.println("Sd Card is available");
                Cursor cursorExternal = con.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, arg, MediaStore.Audio.Media.DISPLAY_NAME + " ASC");
                int externalSongsCount = cursorExternal.getCount();
                System.out.println("Songs List " + externalSongsCount + "External Storage");
                while (cursorExternal.moveToNext()) {
                    String name = cursorExternal.getString(cursorExternal.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    long ids = cursorExternal.getLong(cursorExternal.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                    System.out.println(ids);
                    long albums_id = cursorExternal.getLong(cursorExternal.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                    System.out.println("Albums Id External ..." + albums_id);
                    String artist = cursorExternal.getString(cursorExternal.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    String path = cursorExternal.getString(cursorExternal.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                    // Strips the last extension: "track.mp3" becomes "track" and "a.b.mp3" becomes
                    // "a.b"; ".mp3" has its dot at index 0 and is kept whole.
                    int index = name.lastIndexOf('.');
                    if (index > 0) {
                        name = name.substring(0, index);
                    }

                    SongModel model = new SongModel(name, artist, path, false);
                    songList.add(model);
                }
                cursorExternal.close();
            } else {
                System.out.println("Sd card is not available");
            }


            // Internal rows are appended after the external ones, so the result is two sorted
            // runs, not one sorted list.
            Cursor cursorInternal = con.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, projection, selection, arg, MediaStore.Audio.Media.DISPLAY_NAME + " ASC");
            int internalSongsCount = cursorInternal.getCount();
            System.out.println("Songs List " + internalSongsCount + "External Storage");
            while (cursorInternal.moveToNext()) {
                String name = cursorInternal.getString(cursorInternal.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                long ids = cursorInternal.getLong(cursorInternal.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                System.out.println(ids);
                long albums_id = cursorInternal.getLong(cursorInternal.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                System.out.println("Albums Id internal ..." + albums_id);
                String artist = cursorInternal.getString(cursorInternal.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                String path = cursorInternal.getString(cursorInternal.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                int index = name.lastIndexOf('.');
                if (index > 0) {
                    name = name.substring(0, index);
                }

                SongModel model = new SongModel(name, artist, path, false);
                songList.add(model);
            }
            cursorInternal.close();

        } catch (Exception ignored) {

        }
        // Any exception, such as a null cursor or a missing column, ends the scan and returns the
        // songs added so far, which may be an empty list.
        return songList;
    }
}
