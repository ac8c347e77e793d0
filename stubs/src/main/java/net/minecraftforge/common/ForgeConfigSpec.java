// Stand-in for Forge's config spec: defined values with defaults and comments, read from a TOML
// file with night-config (written with the defaults when missing); a value missing from the file,
// or of another type, keeps its default.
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
    private final List<ConfigValue<?>> values;
    private volatile CommentedConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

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
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return define(path, defaultValue, o -> true);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return define(path, defaultValue, elementValidator);
        }

        private <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> elementValidator) {
            ConfigValue<T> value = new ConfigValue<>(path, defaultValue, comment, elementValidator);
            comment = null;
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values));
            values.forEach(value -> value.spec = spec);
            return spec;
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final String comment;
        private final Predicate<Object> elementValidator;
        private ForgeConfigSpec spec;

        ConfigValue(String path, T defaultValue, String comment, Predicate<Object> elementValidator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.elementValidator = elementValidator;
        }

        @SuppressWarnings("unchecked")
        public T get() {
            CommentedConfig config = spec == null ? null : spec.config;
            Object value = config == null ? null : config.get(path);
            boolean valid = defaultValue instanceof List
                    ? value instanceof List<?> list && list.stream().allMatch(elementValidator)
                    : defaultValue.getClass().isInstance(value);
            return valid ? (T) value : defaultValue;
        }
    }
}
