/*
 * Turns word-level timestamps into caption lines. A Gson deserializer builds Timestamp records
 * from JSON objects. groupWordsToLines then joins consecutive words into lines limited by word
 * count and time span, and attaches punctuation tokens to the word before them.
 */
package com.mivatia.villagerai.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CaptionUtils {
	private static final float LINE_DELAY = 0.05f;		// delay between line fadeouts and associated new lines
	
	public static record Timestamp(float start, float end, String text) { }
	
    public static class TimestampDeserializer implements JsonDeserializer<Timestamp> {
        @Override
        public Timestamp deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // Missing or null fields fall back to 0 or empty text, but a present value of the
            // wrong type can still throw from getAsFloat or getAsString.
            JsonObject obj = json.getAsJsonObject();

            // Read each field with defaults if missing
            float start = 0f;
            float end   = 0f;
            String text = "";

            if (obj.has("start") && !obj.get("start").isJsonNull()) {
                start = obj.get("start").getAsFloat();
            }
            if (obj.has("end") && !obj.get("end").isJsonNull()) {
                end = obj.get("end").getAsFloat();
            }
            if (obj.has("text") && !obj.get("text").isJsonNull()) {
                text = obj.get("text").getAsString();
            }

            // Return a new Timestamp
            return new Timestamp(start, end, text);
        }
    }
    
    public static List<Timestamp> groupWordsToLines(List<Timestamp> words, int maxWords, float maxDuration) {
    	List<Timestamp> lines = new ArrayList<>();
        if (words == null || words.isEmpty()) return lines;

        List<String> currentWords = new ArrayList<>();
        float lineStart = words.get(0).start;
        float lineEnd   = words.get(0).end;

        for (int i = 0; i < words.size(); i++) {
            Timestamp word = words.get(i);
            String text = word.text;
            
            boolean nextIsPunctuation = false;
    		if (i + 1 < words.size()) {
    			String nextText = words.get(i + 1).text;
    			// The next token counts as punctuation when it is exactly one punctuation
    			// character, optionally followed by one space.
    			if (nextText.matches("\\p{Punct} ?")) {
    				nextIsPunctuation = true;
    			}
    		}

            // The current line closes before this word when it already holds maxWords entries or
            // this word would end more than maxDuration after the line start. An empty line never
            // closes, so one long word still forms a line.
            if (!currentWords.isEmpty() && 
                (currentWords.size() >= maxWords || word.end - lineStart > maxDuration)) {
                // Words are joined with no separator, so each token must carry its own spacing.
                String lineText = String.join("", currentWords);
                lines.add(new Timestamp(lineStart, lineEnd, lineText));
                // The next line starts LINE_DELAY after this word's start, so a word at 3.20 gives
                // a line start of 3.25.
                lineStart = word.start + LINE_DELAY;
                currentWords.clear();
            }

            currentWords.add(text);
            if (nextIsPunctuation) {
                // Advancing i consumes the punctuation token so the loop skips it. The token
                // merges into the last word, which still counts as one word, and its end becomes
                // the line end.
                Timestamp punctWord = words.get(++i);
                String lastWord = currentWords.remove(currentWords.size() - 1);
                currentWords.add(lastWord + punctWord.text);
                lineEnd = punctWord.end;
            } else {
                lineEnd = word.end;
            }
        }

        if (!currentWords.isEmpty()) {
            lines.add(new Timestamp(lineStart, lineEnd, String.join("", currentWords)));
        }

        return lines;
    }
}
