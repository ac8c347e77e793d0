// Stand-in for Forge's optional capability value, resolved when asked for.
package net.minecraftforge.common.util;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class LazyOptional<T> {
    private final Supplier<T> supplier;

    private LazyOptional(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return new LazyOptional<>(supplier);
    }

    public static <T> LazyOptional<T> empty() {
        return new LazyOptional<>(() -> null);
    }

    public boolean isPresent() {
        // Calls the supplier on every check, unlike Forge, which resolves it once and caches it.
        return supplier.get() != null;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        T value = supplier.get();
        if (value != null) consumer.accept(value);
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }
}
