// Stand-in for LocrowAI's step condition: a template's number compared with a value.
package com.mivatia.locrowai.api.runtime;

import java.util.function.Function;

public record Conditional(String template, Operation operation, Number value, boolean negated) {
    public enum Operation {
        GREATER_THAN
    }

    public Conditional(String template, Operation operation, Number value) {
        this(template, operation, value, false);
    }

    public static Conditional not(Conditional c) {
        return new Conditional(c.template, c.operation, c.value, !c.negated);
    }

    boolean test(Function<Object, Object> resolver) {
        double actual = ((Number) resolver.apply(template)).doubleValue();
        boolean holds = switch (operation) {
            case GREATER_THAN -> actual > value.doubleValue();
        };
        return holds != negated;
    }
}
