// Stand-in for Applied Energistics 2 (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package appeng.core.definitions;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

// One of AE2's items with its id.
public record ItemDefinition<T extends Item>(ResourceLocation id, T item) {
    public ItemStack stack() {
        return new ItemStack(item);
    }
}
