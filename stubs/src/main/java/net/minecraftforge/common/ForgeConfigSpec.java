// Stand-in for Forge's config spec over night-config; a value missing or of another type keeps its default.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Predicate;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values = new ArrayList<>();
    private volatile CommentedConfig config;

    public void load(Path file) throws IOException {
        if (!Files.exists(file)) {
            CommentedConfig defaults = TomlFormat.newConfig(LinkedHashMap::new);
            for (ConfigValue<?> value : values) {
                defaults.set(value.path, value.defaultValue);
                if (value.comment != null) defaults.setComment(value.path, " " + value.comment);
            }
            Files.createDirectories(file.getParent());
            TomlFormat.instance().createWriter().write(defaults, file, WritingMode.REPLACE);
        }
        config = TomlFormat.instance().createParser().parse(file, FileNotFoundAction.THROW_ERROR);
    }

    public static class Builder {
        private final ForgeConfigSpec spec = new ForgeConfigSpec();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            ConfigValue<T> value = new ConfigValue<>(spec, path, defaultValue, comment);
            comment = null;
            spec.values.add(value);
            return value;
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            // The element validator is ignored, so any list passes whole, unlike Forge, which
            // checks each element.
            return define(path, defaultValue);
        }

        public ForgeConfigSpec build() {
            return spec;
        }
    }

    public record ConfigValue<T>(ForgeConfigSpec spec, String path, T defaultValue, String comment) {
        @SuppressWarnings("unchecked")
        public T get() {
            // Before load this gives the default, where Forge throws IllegalStateException.
            Object value = spec.config == null ? null : spec.config.get(path);
            // A mismatch is not written back to the file, unlike Forge's correction.
            boolean valid = defaultValue instanceof List ? value instanceof List : defaultValue.getClass().isInstance(value);
            return valid ? (T) value : defaultValue;
        }
    }
}
