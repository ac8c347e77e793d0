// Stand-in for LocrowAI's plugin context: scripts run in order off the caller's thread; a route of an undeclared extension fails.
package com.mivatia.locrowai.api;

import com.google.gson.JsonObject;
import com.mivatia.locrowai.api.registration.PackageManifest;
import com.mivatia.locrowai.api.runtime.Script;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AIContext {
    private static final Logger LOGGER = LoggerFactory.getLogger(AIContext.class);

    private final Set<String> extensions = ConcurrentHashMap.newKeySet();
    final List<PackageManifest.ModelCard> models = new CopyOnWriteArrayList<>();
    private final Routes routes = new Routes(this);
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "LocrowAI");
        thread.setDaemon(true);
        return thread;
    });

    public void declareExtension(String name) {
        extensions.add(name);
    }

    public void registerModel(PackageManifest.ModelCard card) {
        models.add(card);
    }

    public CompletableFuture<JsonObject> execute(Script script) {
        return CompletableFuture.supplyAsync(() -> script.run(this::route), executor);
    }

    private Map<String, Object> route(String route, Map<String, Object> inputs) {
        String extension = route.split("/")[1];
        if (!extensions.contains(extension)) throw new IllegalStateException("Extension not declared: " + extension + " (" + route + ")");
        LOGGER.info("{} {}", route, inputs.entrySet().stream()
                .map(e -> e.getKey() + "=" + brief(e.getValue()))
                .collect(Collectors.joining(", ", "{", "}")));
        return routes.call(route, inputs);
    }

    private static String brief(Object value) {
        if (value instanceof byte[] bytes) return "<" + bytes.length + " bytes>";
        String text = String.valueOf(value);
        return text.length() > 60 ? text.substring(0, 57) + "..." : text;
    }
}
