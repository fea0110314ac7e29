// Stand-in for NeoForge's FML (not served here): posted on the mod bus during a client's setup.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
}
