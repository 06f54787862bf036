// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items the mod names, after the block items of every vanilla block (under the block's id). */
public final class Items {
    public static final Item AIR = registerBlockItems();
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new PickaxeItem(2, 6.0F, new Item.Properties().durability(250)));

    private Items() {}

    /** Registers a block item for each vanilla block, in block order; returns air's. */
    private static Item registerBlockItems() {
        for (Block block : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            if (!id.getNamespace().equals("minecraft")) continue;
            BlockItem item = new BlockItem(block, new Item.Properties());
            item.registerBlocks(Item.BY_BLOCK, item);
            register(id.getPath(), item);
        }
        return Item.BY_BLOCK.get(Blocks.AIR);
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
