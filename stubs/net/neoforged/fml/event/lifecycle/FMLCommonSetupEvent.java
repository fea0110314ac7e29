// Stand-in for NeoForge's FML (not served here): posted on the mod bus once the mods are constructed.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
}
