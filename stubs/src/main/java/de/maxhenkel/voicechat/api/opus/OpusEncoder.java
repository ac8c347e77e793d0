// Stand-in for Simple Voice Chat's Opus encoder, over concentus (48 kHz mono).
package de.maxhenkel.voicechat.api.opus;

import io.github.jaredmdobson.OpusApplication;
import io.github.jaredmdobson.OpusException;

import java.util.Arrays;

public class OpusEncoder {
    private final io.github.jaredmdobson.OpusEncoder encoder;

    public OpusEncoder() {
        try {
            encoder = new io.github.jaredmdobson.OpusEncoder(48000, 1, OpusApplication.OPUS_APPLICATION_VOIP);
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized byte[] encode(short[] rawAudio) {
        try {
            byte[] out = new byte[1500];
            int length = encoder.encode(rawAudio, 0, rawAudio.length, out, 0, out.length);
            return Arrays.copyOf(out, length);
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
    }
}
