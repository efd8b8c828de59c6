/*
 * Holds one MediaPlayer and the podcast it plays; a podcast is identified by its audio URL.
 * playAudio releases any previous player through stopAudio before building a new one. The
 * completion and error listeners release the player again when playback ends. Playback starts from
 * the prepared listener, because prepareAsync returns before the stream is ready.
 */
package com.melvarex.helpers;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;

import com.melvarex.model.PodcastParams;
import com.melvarex.utils.Utils;

import java.io.IOException;

/**
 * Plays one podcast at a time with Android's MediaPlayer, streaming its audio URL. A new podcast
 * stops the one playing; asking again for the podcast already playing leaves it alone.
 */
public class PodcastManager {

    private static final String TAG = "PodcastManager";
    private static PodcastManager podcastManager;

    private MediaPlayer mediaPlayer;
    private PodcastParams currentPodcast;

    private PodcastManager() {
    }

    public static synchronized PodcastManager getPodcastManager() {
        if (podcastManager == null) {
            podcastManager = new PodcastManager();
        }
        return podcastManager;
    }

    public void playAudio(PodcastParams podcastParams) {
        if (podcastParams == null || Utils.isEmptyString(podcastParams.getAudioURL())) {
            return;
        }
        // Same URL and a player exists: playback, or its preparation, carries on untouched.
        if (mediaPlayer != null && currentPodcast != null
                && podcastParams.getAudioURL().equals(currentPodcast.getAudioURL())) {
            return;
        }
        stopAudio();
        currentPodcast = podcastParams;
        MediaPlayer player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
        player.setOnPreparedListener(MediaPlayer::start);
        // Releasing at the end of the stream lets the same URL be played again later.
        player.setOnCompletionListener(mp -> stopAudio());
        player.setOnErrorListener((mp, what, extra) -> {
            Log.w(TAG, "cannot play " + podcastParams.getAudioURL() + " (" + what + ", " + extra + ")");
            stopAudio();
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        try {
            player.setDataSource(podcastParams.getAudioURL());
            // The player is kept only once its source is set; if setDataSource throws, the field
            // stays null as stopAudio left it.
            mediaPlayer = player;
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, "cannot play " + podcastParams.getAudioURL(), e);
            // A player that failed before preparing is released here and never stored.
            player.release();
            currentPodcast = null;
        }
    }

    /**
     * Stops and releases the podcast playing, if any.
     */
    private void stopAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentPodcast = null;
    }
}
