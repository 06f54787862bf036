/*
 * Declares the mod's blocks, items, block entity type and creative tab in four deferred registers,
 * which register() binds together. Each entry is built lazily in a supplier, and some suppliers
 * call get() on other holders: both the block entity type and the generic item read
 * CHISELED_BLOCK, so they rely on blocks being registered first. The creative tab lists the tools
 * and then every per-material carved item from ChiseledItems. aliasChiselsAndBits points the
 * Chisels & Bits ids at this block and block entity.
 */
package com.drarovo.chiseledblocks.registry;

import com.drarovo.chiseledblocks.block.ChiseledBlock;
import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.item.BlankPatternItem;
import com.drarovo.chiseledblocks.item.ChiselItem;
import com.drarovo.chiseledblocks.item.ChiseledBlockItem;
import com.drarovo.chiseledblocks.item.CreativePixelBagItem;
import com.drarovo.chiseledblocks.item.PatternItem;
import com.drarovo.chiseledblocks.item.PixelBagItem;
import com.drarovo.chiseledblocks.item.PixelItem;
import com.drarovo.chiseledblocks.item.SawItem;
import com.drarovo.chiseledblocks.item.TapeMeasureItem;
import com.drarovo.chiseledblocks.item.WrenchItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Content registration: the generic chiseled block + item, tools, and the
 * creative tab. Per-material carved block items live in
 * {@link ChiseledItems} (created from the block registry at
 * RegisterEvent time).
 */
public final class ChiseledBlocksRegistries {

    private static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("chiseledblocks");
    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("chiseledblocks");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "chiseledblocks");
    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "chiseledblocks");

    /**
     * Hardness 1.5 and blast resistance 6; noOcclusion keeps it from culling neighbouring faces,
     * and dynamicShape stops vanilla from caching its shapes per state.
     */
    public static final DeferredBlock<ChiseledBlock> CHISELED_BLOCK =
            BLOCKS.register("chiseled_block",
                    () -> new ChiseledBlock(BlockBehaviour.Properties.of()
                            .strength(1.5f, 6f)
                            .sound(SoundType.STONE)
                            .noOcclusion()
                            .dynamicShape()));

    /**
     * The block is read inside the supplier, which runs after blocks are registered; build(null)
     * attaches no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ChiseledBlockEntity>> CHISELED_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("chiseled_block",
                    () -> BlockEntityType.Builder.of(ChiseledBlockEntity::new, CHISELED_BLOCK.get()).build(null));

    /**
     * The generic carved item; ChiseledItems.itemFor falls back to it for an empty grid or for a
     * material that has no carved item of its own.
     */
    public static final DeferredItem<ChiseledBlockItem> CHISELED_BLOCK_ITEM =
            ITEMS.register("chiseled_block",
                    () -> new ChiseledBlockItem(CHISELED_BLOCK.get(), new Item.Properties()));

    /**
     * Breaks after 2048 uses; the pickaxe is passed as a supplier, so Items.IRON_PICKAXE is read
     * only when ChiselItem calls it.
     */
    public static final DeferredItem<ChiselItem> IRON_CHISEL =
            ITEMS.register("iron_chisel",
                    () -> new ChiselItem(
                            new Item.Properties().durability(2048),
                            () -> Items.IRON_PICKAXE));

    public static final DeferredItem<PixelItem> PIXEL =
            ITEMS.register("pixel", () -> new PixelItem(new Item.Properties()));
    public static final DeferredItem<PixelBagItem> PIXEL_BAG =
            ITEMS.register("pixel_bag", () -> new PixelBagItem(new Item.Properties()));
    public static final DeferredItem<CreativePixelBagItem> CREATIVE_PIXEL_BAG =
            ITEMS.register("creative_pixel_bag", () -> new CreativePixelBagItem(new Item.Properties()));
    public static final DeferredItem<BlankPatternItem> BLANK_PATTERN =
            ITEMS.register("blank_pattern", () -> new BlankPatternItem(new Item.Properties()));
    public static final DeferredItem<PatternItem> PATTERN =
            ITEMS.register("pattern", () -> new PatternItem(new Item.Properties()));
    /**
     * The wrench and the saw each break after 512 uses.
     */
    public static final DeferredItem<WrenchItem> WRENCH =
            ITEMS.register("wrench", () -> new WrenchItem(new Item.Properties().durability(512)));
    public static final DeferredItem<SawItem> SAW =
            ITEMS.register("saw", () -> new SawItem(new Item.Properties().durability(512)));
    public static final DeferredItem<TapeMeasureItem> TAPE_MEASURE =
            ITEMS.register("tape_measure", () -> new TapeMeasureItem(new Item.Properties()));

    /**
     * The icon is built lazily from the chisel's default stack, and displayItems runs when the tab
     * contents are built, after every item exists.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB =
            TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.chiseledblocks"))
                    .icon(() -> IRON_CHISEL.get().getDefaultInstance())
                    .displayItems((params, output) -> {
                        output.accept(IRON_CHISEL.get());
                        output.accept(PIXEL_BAG.get());
                        output.accept(CREATIVE_PIXEL_BAG.get());
                        output.accept(BLANK_PATTERN.get());
                        output.accept(WRENCH.get());
                        output.accept(SAW.get());
                        output.accept(TAPE_MEASURE.get());
                        // Carved per-material items come last, in the order ChiseledItems
                        // registered them, which follows the block registry's iteration.
                        ChiseledItems.all().forEach(output::accept);
                    })
                    .build());

    private ChiseledBlocksRegistries() {}

    /** Registry aliases mapping Chisels & Bits ids onto this mod's block and block entity. */
    public static void aliasChiselsAndBits() {
        // Blocks saved under the other mod's id load as CHISELED_BLOCK.
        BLOCKS.addAlias(
                ResourceLocation.fromNamespaceAndPath("chiselsandbits", "chiseled"),
                CHISELED_BLOCK.getId());
        BLOCK_ENTITIES.addAlias(
                ResourceLocation.fromNamespaceAndPath("chiselsandbits", "chiseled_block"),
                CHISELED_BLOCK_ENTITY.getId());
        // A second block entity id maps to the same type, so entities saved under either id load
        // as ChiseledBlockEntity.
        BLOCK_ENTITIES.addAlias(
                ResourceLocation.fromNamespaceAndPath("chiselsandbits", "chiseled"),
                CHISELED_BLOCK_ENTITY.getId());
    }

    /**
     * Call with the mod event bus during setup; until each register's RegisterEvent runs, every
     * holder here is unbound and its get() fails.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        TABS.register(modEventBus);
    }
}
