package com.valbetor.openfire.utils.voice;

import android.media.MediaPlayer;

import cn.valbetor.tiny.util.media.AudioPlayer;
import cn.valbetor.tiny.util.media.AudioRecorder;

import java.io.File;

/**
 * Records the chat's voice clips (AMR through the Tiny AudioRecorder) and plays them, one at a
 * time, through the Tiny AudioPlayer.
 */
public class ExtAudioRecorder {

	private static AudioPlayer player;
	private static String playingPath;
	private static OnMediaPlayerStopedListener playingListener;

	private final VoiceCallback callback;
	private AudioRecorder recorder;
	private String filePath;

	private ExtAudioRecorder(VoiceCallback callback) {
		this.callback = callback;
	}

	/**
	 * A recorder for one clip. Only compressed (AMR) recording is made here; no caller asks for an
	 * uncompressed one.
	 */
	public static ExtAudioRecorder getInstanse(boolean uncompressed, VoiceCallback callback) {
		if (uncompressed) {
			throw new UnsupportedOperationException("uncompressed recording");
		}
		return new ExtAudioRecorder(callback);
	}

	/** Starts recording into dir + name; the callback hears when the microphone can't be used. */
	public void recordChat(String dir, String name) {
		new File(dir).mkdirs();
		filePath = dir + name;
		try {
			recorder = new AudioRecorder(filePath);
			recorder.start();
		} catch (RuntimeException e) {
			recorder = null;
			if (callback != null) {
				callback.noPermission();
			}
		}
	}

	/** Ends the recording; a second call does nothing. */
	public void stopRecord() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stopped before any sound was taken: the file holds no clip
			new File(filePath).delete();
		}
		recorder = null;
	}

	public String getFilePath() {
		return filePath;
	}

	/** The clip's length in whole seconds, 0 when it can't be read. */
	public static int getVideoPlayTime(String path) {
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			return mediaPlayer.getDuration() / 1000;
		} catch (Exception e) {
			return 0;
		} finally {
			mediaPlayer.release();
		}
	}

	/** Plays the clip, stopping the one playing before; the listener hears when it ends or is stopped. */
	public static synchronized void play(String path, OnMediaPlayerStopedListener listener) {
		stopPlaying();
		final AudioPlayer audioPlayer = new AudioPlayer(path);
		player = audioPlayer;
		playingPath = path;
		playingListener = listener;
		audioPlayer.setListener(new AudioPlayer.PlayEndListener() {
			@Override
			public void onPlayEnd() {
				OnMediaPlayerStopedListener ended = null;
				synchronized (ExtAudioRecorder.class) {
					if (player == audioPlayer) {
						ended = playingListener;
						player = null;
						playingPath = null;
						playingListener = null;
					}
				}
				if (ended != null) {
					ended.onMediaPlayerStoped();
				}
			}
		});
		audioPlayer.start();
	}

	/** Stops the clip at path if it is the one playing. */
	public static synchronized void stopPlayingVoice(String path) {
		if (path != null && path.equals(playingPath)) {
			stopPlaying();
		}
	}

	private static void stopPlaying() {
		if (player == null) {
			return;
		}
		OnMediaPlayerStopedListener stopped = playingListener;
		player.release();
		player = null;
		playingPath = null;
		playingListener = null;
		if (stopped != null) {
			stopped.onMediaPlayerStoped();
		}
	}

	public interface OnMediaPlayerStopedListener {
		void onMediaPlayerStoped();
	}
}
