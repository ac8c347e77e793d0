/*
 * Decodes Opus packets into mono 16-bit PCM at 48 kHz through one decoder instance. The decoder
 * keeps state between calls, so packets of one stream should pass through the same wrapper in
 * order.
 */
package com.mivatia.villagerai.util;

import io.github.jaredmdobson.OpusDecoder;

import java.util.Arrays;

public class OpusDecoderWrapper {
    private final OpusDecoder decoder;
    private final int frameSize = 1920;  // 40ms @ 48kHz
    private final int sampleRate = 48000;
    private final int channels = 1;

    public OpusDecoderWrapper() {
        try {
            this.decoder = new OpusDecoder(sampleRate, channels);
        } catch (Exception e) {
            throw new RuntimeException("Failed to init Opus decoder", e);
        }
    }

    /**
     * Decode an Opus packet to PCM16 (short array)
     */
    public short[] decode(byte[] opusData) {
        try {
            short[] pcm = new short[frameSize * channels];
            int decodedSamples = decoder.decode(opusData, 0, opusData.length, pcm, 0, pcm.length, false);
            // The output is trimmed to the decoded sample count, so a 20 ms packet gives 960
            // samples rather than the full 1920-sample buffer.
            return Arrays.copyOf(pcm, decodedSamples * channels); // return only actual decoded samples
        } catch (Exception e) {
            System.err.println("Failed to decode Opus: " + e.getMessage());
            // On any decode error an empty array is returned, so callers see a failure as zero
            // samples.
            return new short[0]; // return empty on failure
        }
    }
}
