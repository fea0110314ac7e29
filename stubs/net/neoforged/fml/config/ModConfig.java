// Stand-in for NeoForge's FML (not served here): a config file that a mod registered, and its loading.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;

/**
 * Loading reads the file once from the given config directory, with no file watching and no reload
 * events. NeoForge instead keeps server configs per world and reloads them when their files
 * change.
 */
public class ModConfig {
    public enum Type {
        SERVER
    }

    private final IConfigSpec spec;
    private final String fileName;
    private Path fullPath;
    private IConfigSpec.ILoadedConfig loadedConfig;

    public ModConfig(IConfigSpec spec, String fileName) {
        this.spec = spec;
        this.fileName = fileName;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }

    public Path getFullPath() {
        return fullPath;
    }

    public IConfigSpec.ILoadedConfig getLoadedConfig() {
        return loadedConfig;
    }

    /** Reads the file from the directory (defaults when missing), corrects it, writes it back and hands it to the spec. */
    public void load(Path configDir) throws IOException {
        Files.createDirectories(configDir);
        fullPath = configDir.resolve(fileName);
        CommentedConfig data = TomlFormat.newConfig(LinkedHashMap::new);
        TomlFormat.instance().createParser().parse(fullPath, data, ParsingMode.REPLACE, FileNotFoundAction.READ_NOTHING);
        spec.correct(data);
        loadedConfig = new LoadedConfig(data, fullPath);
        loadedConfig.save();
        spec.acceptConfig(loadedConfig);
    }

    private record LoadedConfig(CommentedConfig config, Path path) implements IConfigSpec.ILoadedConfig {
        @Override
        public void save() {
            TomlFormat.instance().createWriter().write(config, path, WritingMode.REPLACE);
        }
    }
}
