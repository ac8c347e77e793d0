package com.mivatia.villagerai.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;

/**
 * One player's recording: 48 kHz mono samples, at most capacity of them; later samples are dropped.
 */
public class PCMStorage {
    private final short[] samples;
    private int size = 0;
    private long lastUpdateTime = 0;

    public PCMStorage(int capacity) {
        this.samples = new short[capacity];
    }

    public synchronized void appendPacket(short[] pcm) {
        int count = Math.min(pcm.length, samples.length - size);
        System.arraycopy(pcm, 0, samples, size, count);
        size += count;
        lastUpdateTime = System.currentTimeMillis();
    }

    public synchronized long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * The samples as base64 of 16-bit little-endian PCM.
     */
    public synchronized String getBase64() {
        ByteBuffer buffer = ByteBuffer.allocate(size * 2).order(ByteOrder.LITTLE_ENDIAN);
        buffer.asShortBuffer().put(samples, 0, size);
        return Base64.getEncoder().encodeToString(buffer.array());
    }
}
