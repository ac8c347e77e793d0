// Stand-in for Forge's lazily resolved optional capability value.
package net.minecraftforge.common.util;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final Supplier<T> supplier;
    private T value;

    private LazyOptional(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return new LazyOptional<>(supplier);
    }

    public static <T> LazyOptional<T> empty() {
        return EMPTY.cast();
    }

    private synchronized T resolve() {
        if (value == null && supplier != null) value = supplier.get();
        return value;
    }

    public boolean isPresent() {
        return resolve() != null;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        T resolved = resolve();
        if (resolved != null) consumer.accept(resolved);
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }
}
