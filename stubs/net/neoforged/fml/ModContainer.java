// Stand-in for NeoForge (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;

/** A loaded mod: its id and its own event bus. */
public class ModContainer {
    public final String modId;
    public final IEventBus eventBus;

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }
}
