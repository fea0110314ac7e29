// Stand-in for NeoForge's config spec (not served here): defines options with their defaults, comments and
// checks; the values live in the night-config CommentedConfig of the loaded config file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import net.neoforged.fml.config.IConfigSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Here, correct() only puts defaults in place of missing or invalid entries and writes each
 * entry's comment. NeoForge's spec also removes keys it does not define. This builder has no
 * sections (no push or pop). Its defineInRange adds no range note to the comment, while NeoForge
 * writes a "Range: min ~ max" line into the file.
 */
public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private ILoadedConfig loadedConfig;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        values.forEach(value -> value.owner = this);
    }

    @Override
    public void correct(CommentedConfig config) {
        for (ConfigValue<?> value : values) {
            if (!value.spec.test(config.get(value.path))) {
                config.set(value.path, value.spec.defaultValue);
            }
            config.setComment(value.path, value.spec.comment);
        }
    }

    @Override
    public void acceptConfig(ILoadedConfig config) {
        loadedConfig = config;
        afterReload();
    }

    /** Drops the cached values, so that get() reads the config data again. */
    public void afterReload() {
        values.forEach(value -> value.cached = null);
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return define(path, defaultValue, defaultValue.getClass()::isInstance);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            ConfigValue<T> value = new ConfigValue<>(path, new ValueSpec(comment, defaultValue, validator));
            values.add(value);
            comment = null;
            return value;
        }

        public ConfigValue<Integer> defineInRange(String path, int defaultValue, int min, int max) {
            return define(path, defaultValue, value -> value instanceof Integer i && i >= min && i <= max);
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public static class ValueSpec {
        private final String comment;
        private final Object defaultValue;
        private final Predicate<Object> validator;

        private ValueSpec(String comment, Object defaultValue, Predicate<Object> validator) {
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        public boolean test(Object value) {
            return value != null && validator.test(value);
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final ValueSpec spec;
        private ModConfigSpec owner;
        private T cached;

        private ConfigValue(String path, ValueSpec spec) {
            this.path = path;
            this.spec = spec;
        }

        public T get() {
            if (cached == null) {
                cached = data().get(path);
            }
            return cached;
        }

        public void set(T value) {
            data().set(path, value);
            cached = value;
        }

        public void save() {
            owner.loadedConfig.save();
        }

        @SuppressWarnings("unchecked")
        public T getDefault() {
            return (T) spec.defaultValue;
        }

        public ValueSpec getSpec() {
            return spec;
        }

        private CommentedConfig data() {
            if (owner.loadedConfig == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            }
            return owner.loadedConfig.config();
        }
    }
}
