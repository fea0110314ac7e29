// Stand-in for Minecraft's client start (not served here): loads the mod as NeoForge does on a client, runs
// client setup, then opens the mod's config screen as the Mods list's Config button does.
package net.minecraft.client.main;

import com.sollezo.serveragent.SeverAgentClient;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import java.nio.file.Path;

public final class Main {
    public static void main(String[] args) {
        System.out.println(start(args));
    }

    /** args: the game directory (default run) and the user's name (default Player). */
    public static Screen start(String[] args) {
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = net.minecraft.server.Main.loadMod(Path.of(args.length > 0 ? args[0] : "run"), modBus);
        new SeverAgentClient(container);
        // @EventBusSubscriber: the class's static listeners go on the mod bus.
        modBus.register(SeverAgentClient.class);
        new Minecraft(new User(args.length > 1 ? args[1] : "Player"));
        modBus.post(new FMLClientSetupEvent());
        return container.getExtensionPoint(IConfigScreenFactory.class).orElseThrow().createScreen(container, null);
    }
}
