/*
 * Mod entry point that the loader constructs with the mod event bus and container. It registers
 * Config.SPEC as a server config and adds the setup and config-loading listeners to the mod bus.
 * It puts AICommands' static handlers on the game event bus and initializes BanManager from the
 * config directory. On a config load, the loaded config is passed to ConfigManager only when its
 * spec is this mod's SPEC.
 */
package com.sollezo.serveragent;

import com.mojang.logging.LogUtils;
import com.sollezo.serveragent.ban.BanManager;
import com.sollezo.serveragent.command.AICommands;
import com.sollezo.serveragent.config.ConfigManager;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(SeverAgent.MODID)
public class SeverAgent {
    public static final String MODID = "severagent";

    public static final Logger LOGGER = LogUtils.getLogger();

    public SeverAgent(IEventBus modEventBus, ModContainer modContainer) {
        // Register the server config
        modContainer.registerConfig(ModConfig.Type.SERVER, Config.SPEC);

        modEventBus.addListener(this::commonSetup);
        // Registering the instance subscribes its @SubscribeEvent methods, such as onConfigLoad,
        // to the mod bus.
        modEventBus.register(this);

        // Register event listener for commands
        NeoForge.EVENT_BUS.register(AICommands.class);

        // Initialize the ban list from the config directory
        BanManager.init(FMLPaths.CONFIGDIR.get());

        LOGGER.info("SeverAgent AI assistant initialized.");
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("SeverAgent: server-side AI assistant loaded.");
    }

    @SubscribeEvent
    public void onConfigLoad(ModConfigEvent.Loading event) {
        // The reference comparison skips load events for configs built from other specs.
        if (event.getConfig().getSpec() == Config.SPEC) {
            ConfigManager.setModConfig(event.getConfig());
        }
    }
}
