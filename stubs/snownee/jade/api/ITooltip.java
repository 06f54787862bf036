// Stand-in for Jade (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package snownee.jade.api;

import net.minecraft.network.chat.Component;

public interface ITooltip {
    void add(Component component);
}
