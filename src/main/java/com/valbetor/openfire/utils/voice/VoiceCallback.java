package com.valbetor.openfire.utils.voice;

/**
 * Told when a recording can't start, which on a device means the microphone permission is
 * missing.
 */
public interface VoiceCallback {
	void noPermission();
}
