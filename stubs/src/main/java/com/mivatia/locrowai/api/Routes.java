// Stand-in for the LocrowAI backend's routes; the models are plain stand-ins computed from their input.
package com.mivatia.locrowai.api;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

class Routes {
    private static final int TTS_RATE = 48000;
    /** Peak amplitude under which audio counts as silence (about -40 dBFS). */
    private static final int SILENCE = 328;

    private final AIContext context;
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    Routes(AIContext context) {
        this.context = context;
    }

    Map<String, Object> call(String route, Map<String, Object> in) {
        String kind = route.split("/")[1];
        if (Set.of("whisper", "llm", "tts", "rvc").contains(kind) && !route.endsWith("/load") && !loaded.contains(kind)) {
            throw new IllegalStateException("No " + kind + " model loaded");
        }
        try {
            return switch (route) {
                case "/base64/decode" -> Map.of("bytes", Base64.getDecoder().decode((String) in.get("base64")));
                case "/base64/encode" -> Map.of("base64", Base64.getEncoder().encodeToString((byte[]) in.get("bytes")));
                case "/audio/pcm_cache" -> Map.of("path", cache((byte[]) in.get("audio"), (Integer) in.get("samplerate"), (Integer) in.get("channels")));
                case "/audio/wav_to_pcm" -> Map.of("audio", toPcm(AudioSystem.getAudioInputStream(new ByteArrayInputStream((byte[]) in.get("audio")))));
                case "/utils/length" -> Map.of("length", String.valueOf(in.get("value")).length());
                case "/utils/vars" -> in;
                case "/whisper/load", "/llm/load", "/tts/load" -> load(kind);
                case "/rvc/load" -> loadRvc((String) in.get("model_name"));
                case "/whisper/infer" -> Map.of("transcript", transcribe(AudioSystem.getAudioInputStream(new File((String) in.get("path")))));
                case "/llm/chat" -> Map.of("content", chat((List<?>) in.get("messages")));
                case "/tts" -> speak((String) in.get("text"), ((Number) in.get("speed")).doubleValue());
                case "/rvc/infer" -> Map.of("audio", in.get("audio"));
                default -> throw new IllegalArgumentException("No such route: " + route);
            };
        } catch (IOException | UnsupportedAudioFileException e) {
            throw new UncheckedIOException(new IOException(route + " failed", e));
        }
    }

    private Map<String, Object> load(String kind) {
        loaded.add(kind);
        return Map.of();
    }

    /** "folder/name" is found only in a registered model card that extracts folder and name.pth. */
    private Map<String, Object> loadRvc(String model) {
        String[] name = model.split("/", 2);
        boolean registered = name.length == 2 && context.models.stream()
                .anyMatch(card -> card.getExtract().containsValue(name[0]) && card.getExtract().containsValue(name[1] + ".pth"));
        if (!registered) throw new IllegalStateException("No registered rvc model: " + model);
        return load("rvc");
    }

    private static String cache(byte[] pcm, int sampleRate, int channels) throws IOException {
        File file = File.createTempFile("locrowai-pcm", ".wav");
        file.deleteOnExit();
        AudioSystem.write(wav(pcm, sampleRate, channels), AudioFileFormat.Type.WAVE, file);
        return file.getPath();
    }

    private static AudioInputStream wav(byte[] pcm, float sampleRate, int channels) {
        AudioFormat format = new AudioFormat(sampleRate, 16, channels, true, false);
        return new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / format.getFrameSize());
    }

    private static byte[] toPcm(AudioInputStream in) throws IOException {
        try (in) {
            AudioFormat format = in.getFormat();
            return AudioSystem.getAudioInputStream(new AudioFormat(format.getSampleRate(), 16, format.getChannels(), true, false), in).readAllBytes();
        }
    }

    private static String transcribe(AudioInputStream in) throws IOException {
        float samplesPerSecond = in.getFormat().getSampleRate() * in.getFormat().getChannels();
        byte[] pcm = toPcm(in);
        int peak = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) peak = Math.max(peak, Math.abs((short) (pcm[i] & 0xFF | pcm[i + 1] << 8)));
        return peak < SILENCE ? "" : String.format(Locale.ROOT, "Hello, this is %.1f seconds of speech", pcm.length / 2 / samplesPerSecond);
    }

    private static String chat(List<?> messages) {
        String lastUserLine = "";
        for (Object message : messages) {
            Map<?, ?> m = (Map<?, ?>) message;
            if ("user".equals(m.get("role"))) lastUserLine = String.valueOf(m.get("content"));
        }
        return "I heard " + lastUserLine + " after " + messages.size() + " messages.";
    }

    private static Map<String, Object> speak(String text, double speed) throws IOException {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        List<Map<String, Object>> timestamps = new ArrayList<>();
        int toneSamples = (int) (TTS_RATE * 0.25 / speed);
        int gapSamples = (int) (TTS_RATE * 0.08 / speed);
        for (String word : text.trim().split("\\s+")) {
            if (word.isEmpty()) continue;
            double start = pcm.size() / 2.0 / TTS_RATE;
            double frequency = 180 + 15 * (word.length() % 8);
            for (int i = 0; i < toneSamples + gapSamples; i++) {
                int sample = i < toneSamples ? (int) (8000 * Math.sin(2 * Math.PI * frequency * i / TTS_RATE)) : 0;
                pcm.write(sample);
                pcm.write(sample >> 8);
            }
            timestamps.add(Map.of("start", start, "end", start + (double) toneSamples / TTS_RATE, "text", word + " "));
        }
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        AudioSystem.write(wav(pcm.toByteArray(), TTS_RATE, 1), AudioFileFormat.Type.WAVE, wav);
        return Map.of("audio", wav.toByteArray(), "timestamps", timestamps);
    }
}
