// Stand-in for the LocrowAI backend's routes. base64, audio and utils do the real work; the models
// are plain stand-ins computed from their input: whisper hears the audio's length ("" for silence),
// the llm answers with the last user line and the message count, tts gives a tone per word with a
// timestamp per word, rvc gives the audio back.
package com.mivatia.locrowai.api;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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
    private final Map<String, Map<String, Object>> loaded = new ConcurrentHashMap<>();
    private Path cacheDir;

    Routes(AIContext context) {
        this.context = context;
    }

    Map<String, Object> call(String route, Map<String, Object> in) {
        try {
            return switch (route) {
                case "/base64/decode" -> Map.of("bytes", Base64.getDecoder().decode((String) in.get("base64")));
                case "/base64/encode" -> Map.of("base64", Base64.getEncoder().encodeToString((byte[]) in.get("bytes")));
                case "/audio/pcm_cache" -> Map.of("path", cache((byte[]) in.get("audio"), number(in, "samplerate"), number(in, "channels")));
                case "/audio/wav_to_pcm" -> Map.of("audio", toPcm(AudioSystem.getAudioInputStream(new ByteArrayInputStream((byte[]) in.get("audio")))));
                case "/utils/length" -> Map.of("length", length(in.get("value")));
                case "/utils/vars" -> in;
                case "/whisper/load", "/llm/load", "/tts/load" -> load(route.split("/")[1], in);
                case "/rvc/load" -> loadRvc(in);
                case "/whisper/infer" -> Map.of("transcript", transcribe(Path.of((String) in.get("path"))));
                case "/llm/chat" -> Map.of("content", chat((List<?>) in.get("messages")));
                case "/tts" -> speak((String) in.get("text"), number(in, "speed"));
                case "/rvc/infer" -> {
                    requireLoaded("rvc");
                    yield Map.of("audio", in.get("audio"));
                }
                default -> throw new IllegalArgumentException("No such route: " + route);
            };
        } catch (IOException | UnsupportedAudioFileException e) {
            throw new UncheckedIOException(new IOException(route + " failed", e));
        }
    }

    private static double number(Map<String, Object> in, String key) {
        return ((Number) in.get(key)).doubleValue();
    }

    private static int length(Object value) {
        if (value instanceof byte[] bytes) return bytes.length;
        if (value instanceof Collection<?> collection) return collection.size();
        return value == null ? 0 : value.toString().length();
    }

    /** With overwrite false a model already loaded stays. */
    private Map<String, Object> load(String kind, Map<String, Object> in) {
        if (Boolean.TRUE.equals(in.get("overwrite"))) loaded.put(kind, in);
        else loaded.putIfAbsent(kind, in);
        return Map.of();
    }

    /** "folder/name" is found only in a registered model card that extracts folder and name.pth. */
    private Map<String, Object> loadRvc(Map<String, Object> in) {
        String[] name = ((String) in.get("model_name")).split("/", 2);
        boolean registered = name.length == 2 && context.getModels().stream()
                .anyMatch(card -> card.getExtract().containsValue(name[0]) && card.getExtract().containsValue(name[1] + ".pth"));
        if (!registered) throw new IllegalStateException("No registered rvc model: " + in.get("model_name"));
        return load("rvc", in);
    }

    private void requireLoaded(String kind) {
        if (!loaded.containsKey(kind)) throw new IllegalStateException("No " + kind + " model loaded");
    }

    private String cache(byte[] pcm, double sampleRate, double channels) throws IOException {
        if (cacheDir == null) cacheDir = Files.createTempDirectory("locrowai-cache");
        Path path = Files.createTempFile(cacheDir, "pcm", ".wav");
        path.toFile().deleteOnExit();
        AudioSystem.write(wav(pcm, (float) sampleRate, (int) channels), AudioFileFormat.Type.WAVE, path.toFile());
        return path.toString();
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

    private String transcribe(Path wavFile) throws IOException, UnsupportedAudioFileException {
        requireLoaded("whisper");
        AudioInputStream in = AudioSystem.getAudioInputStream(wavFile.toFile());
        float framesPerSecond = in.getFormat().getSampleRate() * in.getFormat().getChannels();
        byte[] pcm = toPcm(in);
        short[] samples = new short[pcm.length / 2];
        ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        int peak = 0;
        for (short sample : samples) peak = Math.max(peak, Math.abs(sample));
        if (peak < SILENCE) return "";
        return String.format(Locale.ROOT, "Hello, this is %.1f seconds of speech", samples.length / framesPerSecond);
    }

    private String chat(List<?> messages) {
        requireLoaded("llm");
        String lastUserLine = "";
        for (Object message : messages) {
            Map<?, ?> m = (Map<?, ?>) message;
            if ("user".equals(m.get("role"))) lastUserLine = String.valueOf(m.get("content"));
        }
        return "I heard " + lastUserLine + " after " + messages.size() + " messages.";
    }

    private Map<String, Object> speak(String text, double speed) throws IOException {
        requireLoaded("tts");
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        List<Map<String, Object>> timestamps = new ArrayList<>();
        int toneSamples = (int) (TTS_RATE * 0.25 / speed);
        int gapSamples = (int) (TTS_RATE * 0.08 / speed);
        int position = 0;
        for (String word : text.trim().split("\\s+")) {
            if (word.isEmpty()) continue;
            double frequency = 180 + 15 * (word.length() % 8);
            for (int i = 0; i < toneSamples + gapSamples; i++) {
                int sample = i < toneSamples ? (int) (8000 * Math.sin(2 * Math.PI * frequency * i / TTS_RATE)) : 0;
                pcm.write(sample & 0xFF);
                pcm.write((sample >> 8) & 0xFF);
            }
            timestamps.add(Map.of("start", seconds(position), "end", seconds(position + toneSamples), "text", word + " "));
            position += toneSamples + gapSamples;
        }
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        AudioSystem.write(wav(pcm.toByteArray(), TTS_RATE, 1), AudioFileFormat.Type.WAVE, wav);
        return Map.of("audio", wav.toByteArray(), "timestamps", timestamps);
    }

    private static double seconds(int samples) {
        return Math.round(samples * 1000.0 / TTS_RATE) / 1000.0;
    }
}
