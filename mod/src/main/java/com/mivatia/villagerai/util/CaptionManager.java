/*
 * Keeps timed captions in two static lists: pending ones holding a start time and active ones
 * holding an end time, each guarded by its own lock. scheduleCaption and addCaption fill these
 * lists. snapshot, which the HUD calls on each render, moves due pending captions into the active
 * list, drops expired ones and returns the rest with their seconds left.
 */
package com.mivatia.villagerai.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CaptionManager {
    public record CaptionEntry(String text, float secondsLeft) { }
    /**
     * Insertion order is kept, so snapshot returns captions in the order they were added.
     */
    private static final List<MutableCaption> CAPTIONS = new ArrayList<>();
    private static final List<ScheduledCaption> SCHEDULED = new ArrayList<>();

    private static class MutableCaption {
        String text;
        long endTimeMs;

        MutableCaption(String text, long endTimeMs) {
            this.text       = text;
            this.endTimeMs  = endTimeMs;
        }
    }
    
    private static class ScheduledCaption {
    	String text;
        long   startTimeMs;
        float  durationSec;

        ScheduledCaption(String text, long startTimeMs, float durationSec) {
            this.text        = text;
            this.startTimeMs = startTimeMs;
            this.durationSec = durationSec;
        }
    }

    /**
     * Add a new caption that will expire after `durationSeconds`.
     */
    public static void addCaption(String text, float durationSeconds) {
        // Null text or a zero or negative duration is ignored. A duration of 2.5 gives an end time
        // 2500 ms after now.
        if (text == null || durationSeconds <= 0f) return;
        long now = System.currentTimeMillis();
        long endTime = now + (long)(durationSeconds * 1000f);
        synchronized (CAPTIONS) {
            CAPTIONS.add(new MutableCaption(text, endTime));
        }
    }
    
    /**
     * Schedule a caption to start at (now + delaySeconds) and last durationSeconds.
     */
    public static void scheduleCaption(String text, float delaySeconds, float durationSeconds) {
        if (text == null || durationSeconds <= 0f || delaySeconds < 0f) return;
        long now = System.currentTimeMillis();
        // The delay is cut to whole milliseconds, so 0.0255 s becomes 25 ms. The duration stays in
        // seconds until the caption activates.
        long startTime = now + (long)(delaySeconds * 1000f);
        synchronized (SCHEDULED) {
            SCHEDULED.add(new ScheduledCaption(text, startTime, durationSeconds));
        }
    }

    /**
     * Snapshot: return “text + secondsLeft” for every caption whose time is not yet up.
     * Also removes any caption who has already expired.
     */
    public static List<CaptionEntry> snapshot() {
        long now = System.currentTimeMillis();
        
        synchronized (SCHEDULED) {
            Iterator<ScheduledCaption> it = SCHEDULED.iterator();
            while (it.hasNext()) {
                ScheduledCaption sc = it.next();
                // A due caption gets its full duration counted from this call, not from its
                // scheduled start, so a late snapshot delays it without shortening it.
                if (now >= sc.startTimeMs) {
                    // Activate this scheduled caption into the “active” list
                    addCaption(sc.text, sc.durationSec);
                    it.remove();
                }
            }
        }

        synchronized (CAPTIONS) {
            // On frames with nothing to show, the shared immutable empty list is returned, so
            // callers must not modify the result.
            if (CAPTIONS.isEmpty()) {
                return Collections.emptyList();
            }

            Iterator<MutableCaption> it = CAPTIONS.iterator();
            List<CaptionEntry> out = new ArrayList<>();

            while (it.hasNext()) {
                MutableCaption c = it.next();
                long remainingMs = c.endTimeMs - now;
                // An entry expires once its end time is reached. For example, an end of 10000 ms
                // with now at 10000 gives 0, and the entry is removed.
                if (remainingMs <= 0) {
                    it.remove();
                } else {
                    // Remaining milliseconds become fractional seconds, so 750 ms gives 0.75.
                    float secondsLeft = remainingMs / 1000f;
                    out.add(new CaptionEntry(c.text, secondsLeft));
                }
            }
            return out;
        }
    }

    /**
     * Force‐clear all active and pending captions.
     */
    public static void clear() {
        synchronized (CAPTIONS) {
            CAPTIONS.clear();
        }
        synchronized (SCHEDULED) {
            SCHEDULED.clear();
        }
    }
}
