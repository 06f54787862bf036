/*
 * Declares the mod's data component types in one deferred register under the chiseledblocks
 * namespace, pairing each type with a codec for saved data and a stream codec for network sync.
 * The holders stay unbound until register() attaches the register to the mod event bus and the
 * registry event runs, and get() on them fails before that.
 */
package com.drarovo.chiseledblocks.registry;

import com.mojang.serialization.Codec;
import com.drarovo.chiseledblocks.block.GridCodecs;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.item.BagContents;
import com.drarovo.chiseledblocks.item.ChiselSettings;
import com.drarovo.chiseledblocks.item.PatternMode;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * All data components, each persistent and network-synchronized.
 */
public final class ChiseledBlocksComponents {

    private static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(
                    Registries.DATA_COMPONENT_TYPE, "chiseledblocks");

    /**
     * Saved as a full block state through BlockState.CODEC but sent as its numeric id in
     * Block.BLOCK_STATE_REGISTRY, which is compact but only meaningful between sides that share
     * the same state ids.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BlockState>> PIXEL_MATERIAL =
            COMPONENTS.registerComponentType("pixel_material",
                    b -> b.persistent(BlockState.CODEC).networkSynchronized(ByteBufCodecs.idMapper(Block.BLOCK_STATE_REGISTRY)));
    /**
     * Uses GridCodecs for both forms; ChiseledItems reads this component to choose the carved item
     * for a stack.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PixelGrid>> GRID =
            COMPONENTS.registerComponentType("grid",
                    b -> b.persistent(GridCodecs.CODEC)
                            .networkSynchronized(GridCodecs.STREAM_CODEC)
                            // grids are large; cache the encoded form
                            .cacheEncoding());
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ChiselSettings>> CHISEL_SETTINGS =
            COMPONENTS.registerComponentType("chisel_settings",
                    b -> b.persistent(ChiselSettings.CODEC).networkSynchronized(ChiselSettings.STREAM_CODEC));
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PatternMode>> PATTERN_MODE =
            COMPONENTS.registerComponentType("pattern_mode",
                    b -> b.persistent(PatternMode.CODEC).networkSynchronized(PatternMode.STREAM_CODEC));
    /**
     * Saved values must lie between 1 and 8 or the save codec rejects them; the network codec is a
     * plain VarInt and carries any int.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> SAW_THICKNESS =
            COMPONENTS.registerComponentType("saw_thickness",
                    b -> b.persistent(Codec.intRange(1, 8))
                            .networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BagContents>> BAG_CONTENTS =
            COMPONENTS.registerComponentType("bag_contents",
                    b -> b.persistent(BagContents.CODEC)
                            .networkSynchronized(BagContents.STREAM_CODEC));

    private ChiseledBlocksComponents() {}

    /**
     * Must be called with the mod event bus so the register receives its RegisterEvent.
     */
    public static void register(IEventBus modEventBus) {
        COMPONENTS.register(modEventBus);
    }
}
