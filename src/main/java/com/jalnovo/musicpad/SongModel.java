/*
 * Holds one song's display name, artist, playable path or URL, and a playing flag that the list
 * adapter sets and reads to pick each row's play or pause button.
 */
package com.jalnovo.musicpad;

public class SongModel {

    /**
     * The fields start as empty strings, so the blank constructor leaves none of them null; the
     * four-argument constructor stores whatever it is given, null included.
     */
    private String audioName = "";
    private String artistName = "";
    private String audioURL = "";
    private boolean isPlaying;

    SongModel() {
        //blank constructor
    }

    SongModel(String audioName, String artistName, String audioURL, boolean isPlaying) {
        this.audioName = audioName;
        this.artistName = artistName;
        this.audioURL = audioURL;
        this.isPlaying = isPlaying;
    }

    void setSongName(String audioName) {
        this.audioName = audioName;
    }

    void setSongArtistName(String artistName) {
        this.artistName = artistName;
    }

    void setSongUrl(String url) {
        this.audioURL = url;
    }

    String getSongName() {
        return audioName;
    }

    String getSongArtistName() {
        return artistName;
    }

    String getSongUrl() {
        return audioURL;
    }

    boolean isPlaying() {
        return isPlaying;
    }

    void setPlaying(boolean playing) {
        isPlaying = playing;
    }
}
