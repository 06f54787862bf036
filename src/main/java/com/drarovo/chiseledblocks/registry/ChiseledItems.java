package com.drarovo.chiseledblocks.registry;

import com.mojang.serialization.MapCodec;
import com.drarovo.chiseledblocks.ChiseledBlocks;
import com.drarovo.chiseledblocks.block.ChiseledBlock;
import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.item.ChiseledBlockItem;
import com.drarovo.chiseledblocks.item.GridSummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctionType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * One carved {@link ChiseledBlockItem} per carvable material. Items are
 * registered by enumerating the block registry at RegisterEvent time
 * ({@link #onRegister}). A grid maps back to an item through the first
 * material of its summary; {@link ChiseledBlocksRegistries#CHISELED_BLOCK_ITEM}
 * is the fallback for an empty grid or a material without a carved item.
 */
public final class ChiseledItems {

    /**
     * Identity keys are enough because each Block is a singleton instance. Every state of a block
     * shares one carved item.
     */
    private static final Map<Block, ChiseledBlockItem> BY_MATERIAL = new IdentityHashMap<>();
    /**
     * Filled in block registry order while items register. all() exposes it only as a read-only
     * view.
     */
    private static final List<ChiseledBlockItem> ALL = new ArrayList<>();

    private static final DeferredRegister<LootItemFunctionType<?>> LOOT_FUNCTIONS =
            DeferredRegister.create(Registries.LOOT_FUNCTION_TYPE, "chiseledblocks");

    /**
     * Loot function that swaps a dropped stack to the carved item of its
     * grid's material.
     */
    public static final DeferredHolder<LootItemFunctionType<?>, LootItemFunctionType<MaterialItemFunction>> MATERIAL_ITEM =
            LOOT_FUNCTIONS.register("chiseled_item",
                    () -> new LootItemFunctionType<>(MapCodec.unit(MaterialItemFunction.INSTANCE)));

    private ChiseledItems() {}

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(ChiseledItems::onRegister);
        LOOT_FUNCTIONS.register(modEventBus);
    }

    /**
     * Runs during the item registry event, when the block registry is already filled. Each
     * carvable block gets its own item, but every one of them places the single generic
     * CHISELED_BLOCK.
     */
    private static void onRegister(RegisterEvent event) {
        event.register(Registries.ITEM, helper -> {
            for (Block block : BuiltInRegistries.BLOCK) {
                if (!isCarvable(block)) continue;
                ChiseledBlockItem item = new ChiseledBlockItem(
                        ChiseledBlocksRegistries.CHISELED_BLOCK.get(), new Item.Properties(), block);
                // Example: minecraft:oak_planks becomes chiseledblocks:chiseled/oak_planks, and
                // othermod:slate becomes chiseledblocks:chiseled/othermod/slate. Keeping the
                // namespace stops two mods' blocks with the same path from colliding.
                helper.register(ChiseledBlocks.id(path(BuiltInRegistries.BLOCK.getKey(block))), item);
                BY_MATERIAL.put(block, item);
                ALL.add(item);
            }
            ChiseledBlocks.LOGGER.info("Registered {} carved block items, one per carvable material", ALL.size());
        });
    }

    /** "chiseled/...": vanilla materials keep their natural names without the namespace. */
    static String path(ResourceLocation block) {
        return "minecraft".equals(block.getNamespace())
                ? "chiseled/" + block.getPath()
                : "chiseled/" + block.getNamespace() + "/" + block.getPath();
    }

    /**
     * A material worth a carved item: not a chiseled block, a valid material,
     * not unbreakable, and with a full-block collision shape.
     */
    public static boolean isCarvable(Block block) {
        // Excluded so that a chiseled block never becomes a material for another carved item.
        if (block instanceof ChiseledBlock) return false;
        try {
            BlockState state = block.defaultBlockState();
            return Materials.isValidMaterial(state)
                    && state.getDestroySpeed(EmptyBlockGetter.INSTANCE, BlockPos.ZERO) >= 0f
                    && state.isCollisionShapeFullBlock(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
        } catch (RuntimeException e) {
            return false; // a block that throws on these checks is not carvable
        }
    }

    public static List<ChiseledBlockItem> all() {
        return Collections.unmodifiableList(ALL);
    }

    /** The carved item of the grid's first summarized material, or the generic item as fallback. */
    public static Item itemFor(PixelGrid grid) {
        GridSummary summary = GridSummary.of(grid);
        if (!summary.isEmpty()) {
            // Only the first summarized material chooses the item. A grid with several materials
            // takes the item of whichever one the summary puts first.
            ChiseledBlockItem item = BY_MATERIAL.get(summary.materials().get(0).material().getBlock());
            if (item != null) return item;
        }
        return ChiseledBlocksRegistries.CHISELED_BLOCK_ITEM.get();
    }

    /** A fresh stack carrying {@code grid}, typed by {@link #itemFor}. */
    public static ItemStack stackFor(PixelGrid grid) {
        ItemStack stack = new ItemStack(itemFor(grid));
        stack.set(ChiseledBlocksComponents.GRID.get(), grid);
        return stack;
    }

    /**
     * {@code stack} itself when it has no non-empty grid or already is the
     * grid's item; otherwise a copy transmuted to that item with the same count.
     */
    public static ItemStack withMaterialItem(ItemStack stack) {
        PixelGrid grid = stack.get(ChiseledBlocksComponents.GRID.get());
        if (grid != null && !grid.isEmpty()) {
            Item item = itemFor(grid);
            // When the stack already has the right item, the same instance comes back, not a copy.
            // transmuteCopy keeps the stack's components, so the grid carries over.
            return stack.is(item) ? stack : stack.transmuteCopy(item, stack.getCount());
        }
        return stack;
    }

    public static final class MaterialItemFunction implements LootItemFunction {
        /**
         * The function is stateless. MapCodec.unit always decodes to this one instance, with no
         * fields in loot table JSON.
         */
        static final MaterialItemFunction INSTANCE = new MaterialItemFunction();

        private MaterialItemFunction() {}

        @Override
        public LootItemFunctionType<MaterialItemFunction> getType() {
            return MATERIAL_ITEM.get();
        }

        @Override
        public ItemStack apply(ItemStack stack, LootContext context) {
            return withMaterialItem(stack);
        }
    }
}
