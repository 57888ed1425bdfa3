/*
 * start creates and starts one MediaRecorder, getAmplitude polls it, and stop stops and releases
 * it; a non-null mRecorder marks a recording in progress. A failed start releases the recorder at
 * once, so afterwards getAmplitude returns 0 and stop does nothing.
 */
package com.garmenia.reader.abase.utils.voice;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Records a voice message (AMR) to a file and reports the current input level while recording.
 */
public class SoundMeter {

    private MediaRecorder mRecorder = null;

    /**
     * Starts recording into the file at path (already created by the caller).
     */
    public void start(String path) {
        // A second start while recording is ignored, and the first file keeps recording.
        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
            // MediaRecorder needs this order of source, format, encoder and output file, then
            // prepare and start; calls out of order throw IllegalStateException.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(path);
            try {
                mRecorder.prepare();
                mRecorder.start();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    public void stop() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stop() right after start() throws when nothing has been recorded yet
                e.printStackTrace();
            }
            // Release runs even when stop threw, so the recorder is always freed and cleared.
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * The input level since the last call, scaled to 0..12 (the recorder's maximum amplitude
     * is 32767).
     */
    public double getAmplitude() {
        if (mRecorder != null) {
            // Example: a peak of 32767 gives 32767 / 2700.0 ≈ 12.1. The first call after start,
            // and silence, give 0.
            return mRecorder.getMaxAmplitude() / 2700.0;
        }
        return 0;
    }
}
