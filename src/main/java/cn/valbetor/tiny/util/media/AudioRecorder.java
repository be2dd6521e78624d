/*
 * Records microphone audio to a file as 3GPP with AMR narrowband encoding, using one MediaRecorder
 * per instance. Call start, then stop; stop releases the recorder, so each instance records once,
 * and getOutputFile reports where the audio went.
 */
package cn.valbetor.tiny.util.media;

import android.media.MediaRecorder;

import cn.valbetor.tiny.log.TinyLog;

import java.io.IOException;

/**
 * 音频录制
 */
public class AudioRecorder {

    private MediaRecorder mediaRecorder;

    private String outputFile;

    public AudioRecorder(String outputFile) {
        this.outputFile = outputFile;
        mediaRecorder = new MediaRecorder();
    }

    public boolean start() {
        // MediaRecorder requires the audio source before the output format, and the format before
        // the encoder, all before prepare.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setOutputFile(outputFile);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            TinyLog.e("URecorder", "prepare() failed");
            return false;
        }

        // Only reached when prepare succeeded.
        mediaRecorder.start();

        return false;
    }

    public boolean stop() {
        try {
            // stop throws IllegalStateException when the recorder is not recording, for example
            // after a failed start; catching it lets reset and release still run.
            mediaRecorder.stop();
        } catch (IllegalStateException e) {
            TinyLog.e("URecorder", "stop() failed");
        }
        mediaRecorder.reset();
        mediaRecorder.release();
        mediaRecorder = null;

        return false;
    }

    public String getOutputFile() {
        return outputFile;
    }


}
