// Stand-in for Minecraft's dedicated server start (not served here): loads the mod in NeoForge's order,
// then reads console lines until "stop" or the end of input.
package net.minecraft.server;

import com.mojang.logging.LogUtils;
import com.sollezo.serveragent.SeverAgent;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import org.slf4j.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;

public final class Main {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static void main(String[] args) throws Exception {
        MinecraftServer server = start(args, System.out);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null && !line.trim().equals("stop"); ) {
            if (!line.isBlank()) {
                server.handleConsoleInput(line.trim());
            }
        }
        LOGGER.info("Stopping server");
        server.stop();
    }

    /** args: the game directory (default run), then the names of the operators. */
    public static MinecraftServer start(String[] args, PrintStream console) throws IOException {
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = loadMod(Path.of(args.length > 0 ? args[0] : "run"), modBus);
        for (ModConfig config : container.getConfigs()) {
            config.load(FMLPaths.CONFIGDIR.get());
            modBus.post(new ModConfigEvent.Loading(config));
        }
        modBus.post(new FMLCommonSetupEvent());
        MinecraftServer server = new MinecraftServer(Arrays.asList(args).subList(Math.min(1, args.length), args.length), console);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands()));
        LOGGER.info("Done! Type a command for the console, \"NAME: /ai ...\" for player NAME, or stop");
        return server;
    }

    /** Constructs the mod as NeoForge does on either side, with the config directory under the game directory. */
    public static ModContainer loadMod(Path gameDir, IEventBus modBus) {
        FMLPaths.CONFIGDIR.set(gameDir.resolve("config"));
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        ModContainer container = new ModContainer(SeverAgent.MODID);
        new SeverAgent(modBus, container);
        return container;
    }
}
