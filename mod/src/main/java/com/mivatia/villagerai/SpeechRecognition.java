/*
 * Keeps one Vosk recognizer per UUID over one shared model. recognize feeds audio to that UUID's
 * recognizer, creating it on first use, and finish removes it and returns its final text. setup
 * must run first, since new recognizers read the static model.
 */
package com.mivatia.villagerai;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.vosk.Model;
import org.vosk.Recognizer;

public class SpeechRecognition {

    public static Model model;

    public static Map<UUID, Recognizer> recognizers = new HashMap<>();
    public static Map<UUID, Boolean> busy = new HashMap<>();

    public static void setup() {
        try {
            String path = "villagerai/models/vosk-model-en-us-0.22";
            model = new Model(path);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static Recognizer newRecognizer() {
        try {
            // Audio passed to recognize must be 16 kHz samples, the rate given here.
            return new Recognizer(model, 16_000);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void recognize(UUID uuid, short[] audio) {
        Recognizer recognizer = recognizers.computeIfAbsent(uuid, k -> newRecognizer());
        busy.put(uuid, true);
        recognizer.acceptWaveForm(audio, audio.length);
        busy.put(uuid, false);
    }

    public static String finish(UUID uuid) {
        // Removing first means a later chunk for this UUID starts a fresh recognizer; an unknown
        // UUID yields null.
        Recognizer recognizer = recognizers.remove(uuid);
        if (recognizer != null) {
            String script = recognizer.getFinalResult();
            recognizer.close();
            return script;
        }
        return null;
    }
}
