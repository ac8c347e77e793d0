// Stand-in for LocrowAI's step condition: a template's number compared with a value.
package com.mivatia.locrowai.api.runtime;

import java.util.function.Function;

public class Conditional {
    public enum Operation {
        GREATER_THAN
    }

    private final String template;
    private final Operation operation;
    private final Number value;
    private final boolean negated;

    public Conditional(String template, Operation operation, Number value) {
        this(template, operation, value, false);
    }

    private Conditional(String template, Operation operation, Number value, boolean negated) {
        this.template = template;
        this.operation = operation;
        this.value = value;
        this.negated = negated;
    }

    public static Conditional not(Conditional conditional) {
        return new Conditional(conditional.template, conditional.operation, conditional.value, !conditional.negated);
    }

    boolean test(Function<Object, Object> resolver) {
        double actual = ((Number) resolver.apply(template)).doubleValue();
        boolean holds = switch (operation) {
            case GREATER_THAN -> actual > value.doubleValue();
        };
        return holds != negated;
    }
}
