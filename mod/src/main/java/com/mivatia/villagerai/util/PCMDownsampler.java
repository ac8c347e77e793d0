/*
 * Turns 48 kHz 16-bit PCM into 16 kHz PCM by scaling to floats, resampling with libresample4j and
 * scaling back.
 */
package com.mivatia.villagerai.util;

import com.laszlosystems.libresample4j.Resampler;

public class PCMDownsampler {
    public static short[] downsample(short[] pcm48k) {
        // convertir en float [-1,1]
        float[] input = new float[pcm48k.length];
        for (int i = 0; i < pcm48k.length; i++) {
            // For example, -32768 maps to exactly -1.0.
            input[i] = pcm48k[i] / 32768f;
        }

        // libresample: factor = 16000/48000 = 0.333
        Resampler resampler = new Resampler(48000, 16000, true);
        float[] output = resampler.process(input, true); // dernier flush à true

        // reconvertir en short PCM [-32768,32767]
        short[] pcm16k = new short[output.length];
        for (int i = 0; i < output.length; i++) {
            // The clamp keeps resampler overshoot in range: an output of 1.0 gives 32768, which
            // becomes 32767.
            pcm16k[i] = (short) Math.max(Math.min(output[i] * 32768f, 32767), -32768);
        }

        return pcm16k;
    }
}
