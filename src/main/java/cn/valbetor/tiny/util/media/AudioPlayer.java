/*
 * Plays one audio file from a path through a MediaPlayer created in the constructor. start sets
 * the source, prepares synchronously and begins playback, then registers a completion callback
 * that notifies the optional PlayEndListener and releases the player. release can also be called
 * directly to stop early. After release the player field is null, so each instance plays once.
 */
package cn.valbetor.tiny.util.media;

import android.media.MediaPlayer;

import cn.valbetor.tiny.log.TinyLog;

public class AudioPlayer {

    private String sourcePath;

    private PlayEndListener listener;

    private MediaPlayer mediaPlayer;

    public AudioPlayer(String sourcePath) {
        this.sourcePath = sourcePath;
        mediaPlayer = new MediaPlayer();
    }

    public void setListener(PlayEndListener listener) {
        this.listener = listener;
    }

    public boolean start() {
        try {
            mediaPlayer.setDataSource(sourcePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (listener != null) {
                        listener.onPlayEnd();
                    }
                    // Runs after the listener so the native player is freed only once playback has
                    // ended and the caller has been told.
                    release();
                }
            });
        } catch (Exception e) {
            // Catches any failure from setDataSource, prepare or start, such as an unreadable
            // path; the listener is not called in that case.
            TinyLog.e("UPlayer", "prepare() failed");
        }

        return false;
    }

    public boolean release() {
        try {
            // Stop ends playback, reset returns the player to idle, and release frees native
            // resources; clearing the field drops the last reference.
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public interface PlayEndListener {

        void onPlayEnd();
    }


}
