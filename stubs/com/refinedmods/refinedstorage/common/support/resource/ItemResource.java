// Stand-in for Refined Storage 2 (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package com.refinedmods.refinedstorage.common.support.resource;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

// An item with its component patch, without a count.
public record ItemResource(Item item, DataComponentPatch components) implements ResourceKey {
    public static ItemResource ofItemStack(ItemStack stack) {
        return new ItemResource(stack.getItem(), stack.getComponentsPatch());
    }

    public ItemStack toItemStack(long amount) {
        ItemStack stack = new ItemStack(item, (int) amount);
        stack.applyComponents(components);
        return stack;
    }
}
