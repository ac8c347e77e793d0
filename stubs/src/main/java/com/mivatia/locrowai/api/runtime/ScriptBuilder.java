// Stand-in for LocrowAI's script builder: steps in order and the values returned.
package com.mivatia.locrowai.api.runtime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScriptBuilder {
    private final List<Call> steps = new ArrayList<>();
    private final Map<String, String> returns = new LinkedHashMap<>();

    public ScriptBuilder then(Call step) {
        steps.add(step);
        return this;
    }

    public ScriptBuilder returns(String key, String template) {
        returns.put(key, template);
        return this;
    }

    public Script build() {
        return new Script(List.copyOf(steps), Map.copyOf(returns));
    }
}
