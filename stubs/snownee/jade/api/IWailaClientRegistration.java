// Stand-in for Jade (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package snownee.jade.api;

import net.minecraft.world.level.block.Block;

public interface IWailaClientRegistration {
    // The provider adds lines to the tooltip of every block that is an instance of blockClass.
    void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass);
}
