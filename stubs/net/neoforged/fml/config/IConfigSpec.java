// Stand-in for NeoForge's FML (not served here): a config's specification and the loaded file it reads.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

public interface IConfigSpec {
    /** Puts the default in place of each missing or invalid entry and sets each entry's comment. */
    void correct(CommentedConfig config);

    void acceptConfig(ILoadedConfig config);

    interface ILoadedConfig {
        CommentedConfig config();

        void save();
    }
}
