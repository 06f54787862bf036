// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

/** A readable and writable stack position (the carried cursor stack, for one). */
public interface SlotAccess {
    SlotAccess NULL = new SlotAccess() {
        @Override
        public ItemStack get() { return ItemStack.EMPTY; }

        @Override
        public boolean set(ItemStack stack) { return false; }
    };

    ItemStack get();

    boolean set(ItemStack stack);
}
