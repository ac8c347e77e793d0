// Stand-in for LocrowAI's script step: a route with its inputs, or nested steps, run when its condition holds.
package com.mivatia.locrowai.api.runtime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Call {
    final String name;
    String route;
    final Map<String, Object> feeds = new LinkedHashMap<>();
    final List<Call> steps = new ArrayList<>();
    Conditional condition;

    public Call() {
        this(null);
    }

    public Call(String name) {
        this.name = name;
    }

    public Call call(String route) {
        this.route = route;
        return this;
    }

    public Call call(Call step) {
        steps.add(step);
        return this;
    }

    public Call feed(String key, Object value) {
        feeds.put(key, value);
        return this;
    }

    public Call condition(Conditional condition) {
        this.condition = condition;
        return this;
    }
}
