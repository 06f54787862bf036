// Stand-in for NeoForge (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.neoforged.neoforge.event.entity.player;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.Event;

/** Posted when a stack's tooltip lines are gathered, after its item added its own; handlers may change the list. */
public class ItemTooltipEvent extends Event {
    private final List<Component> toolTip;

    public ItemTooltipEvent(List<Component> toolTip) {
        this.toolTip = toolTip;
    }

    /** The lines, the name first. */
    public List<Component> getToolTip() {
        return toolTip;
    }
}
