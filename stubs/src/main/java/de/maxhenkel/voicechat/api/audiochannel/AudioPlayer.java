// Stand-in for Simple Voice Chat's audio player: one 960-sample frame every 20 ms on its own thread.
package de.maxhenkel.voicechat.api.audiochannel;

import de.maxhenkel.voicechat.api.opus.OpusEncoder;

import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;

public class AudioPlayer {
    private static final int FRAME_SIZE = 960;

    private final EntityAudioChannel channel;
    private final OpusEncoder encoder;
    private final short[] audio;
    private volatile Runnable onStopped;

    public AudioPlayer(EntityAudioChannel channel, OpusEncoder encoder, short[] audio) {
        this.channel = channel;
        this.encoder = encoder;
        this.audio = audio;
    }

    public void startPlaying() {
        Thread thread = new Thread(this::play, "AudioPlayer");
        thread.setDaemon(true);
        thread.start();
    }

    private void play() {
        long next = System.nanoTime();
        for (int i = 0; i < audio.length; i += FRAME_SIZE) {
            channel.send(encoder.encode(Arrays.copyOfRange(audio, i, i + FRAME_SIZE)));
            next += 20_000_000L;
            LockSupport.parkNanos(next - System.nanoTime());
        }
        Runnable callback = onStopped;
        if (callback != null) callback.run();
    }

    public void setOnStopped(Runnable onStopped) {
        this.onStopped = onStopped;
    }
}
