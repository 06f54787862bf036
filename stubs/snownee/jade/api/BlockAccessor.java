// Stand-in for Jade (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package snownee.jade.api;

import net.minecraft.world.level.block.entity.BlockEntity;
import org.jetbrains.annotations.Nullable;

// The block under the crosshair.
public interface BlockAccessor {
    @Nullable
    BlockEntity getBlockEntity();
}
