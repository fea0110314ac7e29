package com.sollezo.serveragent.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.sollezo.serveragent.Config;
import com.sollezo.serveragent.SeverAgent;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * In-game config management: set values and reload from disk.
 *
 * Maps config key names to {@link ModConfigSpec.ConfigValue} instances so that
 * {@code /ai config set} can parse values by type and save them permanently,
 * and {@code /ai reload} can force-reload TOML without restarting the server.
 */
public final class ConfigManager {

    /** Maps config key name → {@link ModConfigSpec.ConfigValue}. */
    @SuppressWarnings("rawtypes")
    public static final Map<String, ModConfigSpec.ConfigValue<?>> CONFIG_KEYS = new LinkedHashMap<>();

    static {
        // Keys are the names typed after /ai config set. The LinkedHashMap keeps this order for
        // KEY_NAMES and the unknown-key message. This block must stay above the KEY_NAMES field,
        // because static initializers run in textual order and KEY_NAMES would otherwise copy an
        // empty map.
        CONFIG_KEYS.put("apiKey",                   Config.API_KEY);
        CONFIG_KEYS.put("baseUrl",                  Config.API_BASE_URL);
        CONFIG_KEYS.put("model",                     Config.MODEL);
        CONFIG_KEYS.put("timeoutSeconds",            Config.TIMEOUT_SECONDS);
        CONFIG_KEYS.put("windowMinutes",             Config.WINDOW_MINUTES);
        CONFIG_KEYS.put("maxRequestsPerWindow",      Config.MAX_REQUESTS_PER_WINDOW);
        CONFIG_KEYS.put("cooldownSeconds",           Config.COOLDOWN_SECONDS);
        CONFIG_KEYS.put("showThinking",              Config.SHOW_THINKING);
        CONFIG_KEYS.put("systemPrompt",              Config.SYSTEM_PROMPT);
        CONFIG_KEYS.put("maxMessageLength",          Config.MAX_MESSAGE_LENGTH);
        CONFIG_KEYS.put("webSearchEnabled",          Config.WEB_SEARCH_ENABLED);
        CONFIG_KEYS.put("webSearchMode",             Config.WEB_SEARCH_MODE);
    }

    /** All available config key names, in definition order. */
    public static final List<String> KEY_NAMES = List.copyOf(CONFIG_KEYS.keySet());

    private ConfigManager() {}

    /**
     * This stays null until setModConfig() is called, and reload() returns false until then.
     */
    private static ModConfig modConfig;

    /**
     * Stores a reference to the {@link ModConfig} so that {@link #reload()} can
     * re-read the TOML file without a server restart.
     */
    public static void setModConfig(ModConfig config) {
        modConfig = config;
    }

    // ── Setter ────────────────────────────────────────────────────────────────

    /**
     * Set a config value by key name, validating and saving to disk.
     *
     * @param key      config key name (e.g. {@code "apiKey"})
     * @param rawValue the string value from the command
     * @return an error message on failure, or {@code null} on success
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static String set(String key, String rawValue) {
        ModConfigSpec.ConfigValue cv = CONFIG_KEYS.get(key);
        if (cv == null) {
            return "未知配置项: " + key + "，可用项: " + String.join(", ", KEY_NAMES);
        }

        // The target type comes from the default value, and null means the text does not fit that
        // type.
        Object parsed = parseValue(cv, rawValue);
        if (parsed == null) {
            return "无法将 \"" + rawValue + "\" 解析为配置项 \"" + key + "\" 所需的类型。";
        }

        // The spec's own validation runs before anything is stored, so a rejected value leaves the
        // old one in place.
        if (!cv.getSpec().test(parsed)) {
            return "配置项 \"" + key + "\" 的值无效: " + rawValue;
        }

        try {
            // Use unchecked set: parsed has already passed the spec validator.
            setUnchecked(cv, parsed);
            // save() writes the value to the TOML file so it survives a restart.
            cv.save();
            return null;
        } catch (Exception e) {
            // The value is not logged, as it may be the API key.
            SeverAgent.LOGGER.error("Failed to save config value {}", key, e);
            return "保存配置时发生错误，请查看服务器日志。";
        }
    }

    // ── Reload ────────────────────────────────────────────────────────────────

    /**
     * Reload the TOML config from disk into memory without restarting.
     *
     * @return {@code true} if reload succeeded
     */
    public static boolean reload() {
        try {
            ModConfig cfg = modConfig;
            if (cfg == null) {
                SeverAgent.LOGGER.warn("Cannot reload config: ModConfig is not loaded yet.");
                return false;
            }

            IConfigSpec.ILoadedConfig loaded = cfg.getLoadedConfig();
            if (loaded == null) {
                SeverAgent.LOGGER.warn("Cannot reload config: config data is not loaded.");
                return false;
            }

            CommentedConfig data = loaded.config();
            // The file is parsed into the existing loaded config object, so the spec keeps reading
            // the same instance. A missing file throws, which is caught below and reported as
            // false.
            TomlFormat.instance().createParser().parse(
                cfg.getFullPath(), data,
                ParsingMode.REPLACE, FileNotFoundAction.THROW_ERROR);

            // correct() replaces missing or invalid entries with defaults. afterReload() drops
            // cached values so get() returns the new data. save() then writes any corrections back
            // to disk.
            Config.SPEC.correct(data);
            Config.SPEC.afterReload();
            loaded.save();

            return true;
        } catch (Exception e) {
            SeverAgent.LOGGER.error("Failed to reload config from disk", e);
            return false;
        }
    }

    // ── Internal helpers ──────────────────────────────────────────────────────

    /**
     * Parses the raw string value to the type inferred from the config value's
     * default. Returns {@code null} if parsing fails.
     */
    @SuppressWarnings("rawtypes")
    private static Object parseValue(ModConfigSpec.ConfigValue cv, String raw) {
        // Use the default value as a type sample
        Object def = cv.getDefault();
        if (def instanceof Boolean) {
            // Matching is case-insensitive but the text is not trimmed: "TRUE" gives true, while "
            // true" or "yes" give null.
            if (raw.equalsIgnoreCase("true")) return true;
            if (raw.equalsIgnoreCase("false")) return false;
            return null;
        }
        if (def instanceof Integer) {
            try {
                // The text is trimmed first: " 30 " gives 30, while "3.5" or "99999999999" give
                // null.
                return Integer.parseInt(raw.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        // Everything else is passed through as the raw string
        return raw;
    }

    @SuppressWarnings("unchecked")
    private static void setUnchecked(ModConfigSpec.ConfigValue cv, Object value) {
        // The raw type lets a plain Object through. The spec test in set() has already checked it.
        cv.set(value);
    }
}
