/*
 * Shows a list of SongModel rows, each with a play/pause button, and plays the tapped song through
 * one MediaPlayer kept in a static field, so all adapter instances share and replace the same
 * player. A tap reads the isPlaying flags on the songs to decide whether to stop the current track
 * or start another. createMediaPlayer and initMediaPlayer build and prepare the player, and
 * onPrepared starts it. The adapter registers itself as the player's listener, so onCompletion
 * clears the flags and redraws the rows.
 */
package com.jalnovo.musicpad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public class AllMusicAdapter extends BaseAdapter implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    ArrayList<SongModel> listAdapter;
    /**
     * Static, so one player serves every adapter; it stays null until the first tap, and
     * createMediaPlayer releases the previous one before replacing it.
     */
    static MediaPlayer mainMusicPlayer;
    /**
     * Chooses only the row icon: true shows the music drawable, false the record drawable.
     */
    private boolean isMusic;
    private Context context;
    /**
     * Held by reference rather than copied, so the isPlaying flags set here are seen by whoever
     * passed the list in.
     */
    private ArrayList<SongModel> listSongs;

    AllMusicAdapter(Context context, ArrayList<SongModel> listSongs, boolean isMusic) {
        this.context = context;
        this.listSongs = listSongs;
        listAdapter = new ArrayList<>();
        listAdapter.addAll(this.listSongs);
        this.isMusic = isMusic;
    }

    @Override
    public int getCount() {
        return listSongs.size();
    }

    @Override
    public Object getItem(int position) {
        return listSongs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated on every call and convertView is not reused, so each row's click
        // listener captures its own position and imgPlayPause.
        View v = inflater.inflate(R.layout.all_song_listitem, null);
        ImageView imgList = v.findViewById(R.id.img_list_all);
        TextView txtSongTitle = v.findViewById(R.id.txtSongTitle);
        TextView txtArtistTitle = v.findViewById(R.id.txtArtistTitle);
        final ImageView imgPlayPause = v.findViewById(R.id.imgPlayPause);

        if (isMusic) {
            imgList.setImageResource(R.drawable.music);
        } else {
            imgList.setImageResource(R.drawable.list_record);
        }

        if (listSongs.get(position).isPlaying()) {
            imgPlayPause.setImageResource(R.drawable.btnpauseselector);
        } else {
            imgPlayPause.setImageResource(R.drawable.btnplayselector);
        }

        txtSongTitle.setText(listSongs.get(position).getSongName());
        txtArtistTitle.setText(listSongs.get(position).getSongArtistName());

        imgPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finds the first song flagged as playing; if none is flagged the value stays 0,
                // and the mainMusicPlayer.isPlaying() test below then decides.
                int playingSongPosition = 0;

                for (int i = 0; i < listSongs.size(); i++) {
                    if (listSongs.get(i).isPlaying()) {
                        playingSongPosition = i;
                        break;
                    }
                }

                // Tapping the row that is currently playing stops and resets the player and clears
                // its flag; any other tap, including one on a song that has finished, starts that
                // song from the beginning.
                if (playingSongPosition == position && mainMusicPlayer != null && mainMusicPlayer.isPlaying()) {
                    mainMusicPlayer.stop();
                    mainMusicPlayer.reset();
                    listSongs.get(position).setPlaying(false);
                    imgPlayPause.setImageResource(R.drawable.btnplayselector);
                } else {
                    try {
                        // A fresh player is built on every start, so the old track is released
                        // before the new one prepares; playback begins later in onPrepared, not
                        // here.
                        createMediaPlayer();
                        initMediaPlayer(listSongs.get(position).getSongUrl());
                        // Leaves exactly one song flagged, and notifyDataSetChanged redraws every
                        // row so the previously playing row's button goes back to play.
                        for (int i = 0; i < listSongs.size(); i++) {
                            listSongs.get(i).setPlaying(false);
                        }
                        listSongs.get(position).setPlaying(true);
                        imgPlayPause.setImageResource(R.drawable.btnpauseselector);
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return v;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        for (int i = 0; i < listSongs.size(); i++) {
            listSongs.get(i).setPlaying(false);
        }
        notifyDataSetChanged();
    }

    private void createMediaPlayer() {
        if (mainMusicPlayer != null) {
            mainMusicPlayer.release();
        }
        mainMusicPlayer = new MediaPlayer();
        mainMusicPlayer.setOnPreparedListener(this);
        mainMusicPlayer.setOnCompletionListener(this);
        mainMusicPlayer.setOnErrorListener(this);
        mainMusicPlayer.setOnBufferingUpdateListener(this);
        mainMusicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    private void initMediaPlayer(String songUrl) throws IOException {
        // Puts the new player in the idle state before a data source is set.
        mainMusicPlayer.reset();
        // With an empty URL no source is set, so prepareAsync throws IllegalStateException, which
        // the catch below swallows, and nothing plays.
        if (!songUrl.equals("")) {
            System.out.println(songUrl);
            mainMusicPlayer.setDataSource(songUrl);
        }

        try {
            mainMusicPlayer.prepareAsync();
        } catch (IllegalStateException ignored) {

        }
    }

    /**
     * Returning false reports the error as unhandled, so MediaPlayer goes on to call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

    }

    /**
     * Runs when asynchronous preparation ends and starts mainMusicPlayer, the static field, rather
     * than the mediaPlayer argument.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        try {
            mainMusicPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
