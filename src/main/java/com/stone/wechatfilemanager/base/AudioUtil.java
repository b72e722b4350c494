/*
 * Plays .amr audio by converting it through a native routine into a cached .mp3 and playing that
 * with one shared MediaPlayer. playAmr builds the cache path and converts only when the file is
 * missing, then hands off to play. play either toggles pause and resume for the same source path,
 * or stops the previous track and starts the new one. One PlaybackListener gets the events for the
 * current track, and release frees the player and ends the listener.
 */
package com.stone.wechatfilemanager.base;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class AudioUtil {
    private MediaPlayer player;
    private File currentFile;
    private String currentPath;
    private PlaybackListener listener;

    static {
        // Loads the native library that provides convert, once, when the class initializes.
        System.loadLibrary("native-lib");
    }

    private static class Holder {
        private static final AudioUtil INSTANCE = new AudioUtil();
    }

    public static AudioUtil getInstance() {
        return Holder.INSTANCE;
    }

    private void play(File file, String path, PlaybackListener listener) {
        if (!file.exists() || !file.isFile()) return;

        if (player == null) {
            player = new MediaPlayer();
        } else {
            // The source path, not the cached file, identifies the track: playing the same path
            // again pauses it if it is playing and resumes it otherwise, keeping the first
            // listener.
            if (currentFile != null && TextUtils.equals(path, currentPath)) {
                if (player.isPlaying()) {
                    player.pause();
                    this.listener.onPause();
                } else {
                    this.listener.onStart();
                    player.setOnCompletionListener(mp -> this.listener.onComplete());
                    player.start();
                }
                return;
            } else {
                // Switching tracks tells the old listener that its track ended before the listener
                // field is replaced below.
                player.stop();
                this.listener.onComplete();
            }
        }
        this.currentFile = file;
        this.currentPath = path;
        this.listener = listener;
        try {
            player.reset();
            player.setDataSource(file.getAbsolutePath());
            // onStart fires before prepare; if prepare throws, the catch sends onComplete, so the
            // listener still sees a matching end.
            this.listener.onStart();
            player.prepare();
            player.setOnCompletionListener(mp -> this.listener.onComplete());
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
            // The unprepared player is dropped, so the next tap starts again with a new one.
            player.release();
            player = null;
            this.listener.onComplete();
        }
    }

    private native static int convert(String srcPath, String distPath);

    public void playAmr(String fileName, String path, PlaybackListener listener) {
        File dir = new File(App.Companion.getAppContext().getExternalCacheDir(), "stone");
        if (!dir.exists()) {
            dir.mkdir();
        }
        // The cached name swaps .amr for .mp3, so "a.amr" becomes "a.mp3" in the cache's stone
        // folder. If that file still does not exist after conversion, play returns without any
        // callback.
        File file = new File(dir, fileName.replace(".amr", ".mp3"));
        if (!file.exists()) {
            convert(path, file.getAbsolutePath());
        }
        play(file, path, listener);
    }

    public void release() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (listener != null) {
            listener.onComplete();
            listener = null;

        }
    }

    /**
     * Pauses without calling onPause, unlike the toggle inside play.
     */
    public void pause() {
        if (player != null) player.pause();
    }

    public interface PlaybackListener {
        void onStart();

        void onComplete();

        void onPause();
    }
}
