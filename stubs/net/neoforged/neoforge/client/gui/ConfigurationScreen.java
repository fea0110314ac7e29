// Stand-in for NeoForge's client (not served here): no screen renderer is rebuilt; it shows as text which
// mod and which registered config files it was opened for.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;

public class ConfigurationScreen extends Screen {
    private final ModContainer mod;

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        this.mod = mod;
    }

    @Override
    public String toString() {
        return "Configuration screen of " + mod.getModId() + ": "
                + String.join(", ", mod.getConfigs().stream().map(ModConfig::getFileName).toList());
    }
}
