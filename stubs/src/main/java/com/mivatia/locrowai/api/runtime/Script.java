// Stand-in for LocrowAI's script runner. "{{ name.field }}" is a field of the named step, "{{ ^field }}"
// of the step just before; a whole-string template yields the value itself, else its text.
package com.mivatia.locrowai.api.runtime;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public record Script(List<Call> steps, Map<String, String> returns) {
    private static final Pattern TEMPLATE = Pattern.compile("\\{\\{\\s*(\\^)?(\\w+)(?:\\.(\\w+))?\\s*}}");
    private static final Gson GSON = new Gson();

    /** Runs each step through routes (route, inputs) -> outputs, and gives the returned values. */
    public JsonObject run(BiFunction<String, Map<String, Object>, Map<String, Object>> routes) {
        Run run = new Run(routes);
        steps.forEach(run::step);
        JsonObject result = new JsonObject();
        returns.forEach((key, template) -> result.add(key, GSON.toJsonTree(run.resolve(template))));
        return result;
    }

    private static class Run {
        private final BiFunction<String, Map<String, Object>, Map<String, Object>> routes;
        private final Map<String, Map<String, Object>> named = new HashMap<>();
        private Map<String, Object> previous = Map.of();

        Run(BiFunction<String, Map<String, Object>, Map<String, Object>> routes) {
            this.routes = routes;
        }

        void step(Call call) {
            if (call.condition != null && !call.condition.test(this::resolve)) return;
            call.steps.forEach(this::step);
            if (call.route == null) return;
            Map<String, Object> inputs = new LinkedHashMap<>();
            call.feeds.forEach((key, value) -> inputs.put(key, resolve(value)));
            previous = routes.apply(call.route, inputs);
            if (call.name != null) named.put(call.name, previous);
        }

        private Object lookup(MatchResult match) {
            boolean before = match.group(1) != null;
            Map<String, Object> step = before ? previous : named.get(match.group(2));
            String field = before ? match.group(2) : match.group(3);
            if (step == null || field == null || !step.containsKey(field)) throw new IllegalArgumentException("Unresolved " + match.group());
            return step.get(field);
        }

        Object resolve(Object value) {
            if (value instanceof String text) {
                Matcher matcher = TEMPLATE.matcher(text);
                if (matcher.matches()) return lookup(matcher);
                return matcher.replaceAll(match -> Matcher.quoteReplacement(String.valueOf(lookup(match))));
            }
            if (value instanceof List<?> list) return list.stream().map(this::resolve).toList();
            if (value instanceof Map<?, ?> map) {
                Map<Object, Object> resolved = new LinkedHashMap<>();
                map.forEach((k, v) -> resolved.put(k, resolve(v)));
                return resolved;
            }
            if (value == null || value instanceof Number || value instanceof Boolean || value instanceof byte[]) return value;
            return resolve(GSON.fromJson(GSON.toJsonTree(value), Object.class));
        }
    }
}
