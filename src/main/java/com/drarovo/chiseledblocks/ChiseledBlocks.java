/*
 * Registers the mod's components, registries, items, pack finders and network payloads on the mod
 * bus, and the server tick, stop, pickup, command and permission listeners on the game bus. The
 * Chisel & Bits aliasing is skipped when that mod is itself present. A common-setup hook runs
 * Materials.checkAirIsZero, and id() builds resource locations in this mod's namespace.
 */
package com.drarovo.chiseledblocks;

import com.mojang.logging.LogUtils;
import com.drarovo.chiseledblocks.admin.BlockProfiler;
import com.drarovo.chiseledblocks.admin.ChiseledBlocksCommand;
import com.drarovo.chiseledblocks.admin.ChiseledBlocksPermissions;
import com.drarovo.chiseledblocks.admin.ChiseledIndex;
import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.edit.EditBatcher;
import com.drarovo.chiseledblocks.edit.EditHistory;
import com.drarovo.chiseledblocks.edit.PixelInventory;
import com.drarovo.chiseledblocks.network.ChiseledBlocksNetwork;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksComponents;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksRegistries;
import com.drarovo.chiseledblocks.registry.ChiseledItems;
import com.drarovo.chiseledblocks.registry.ChiseledItemsPack;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/**
 * Mod entry point. Registers content and network on the mod bus and lifecycle listeners on the game bus.
 */
@Mod(ChiseledBlocks.MOD_ID)
public final class ChiseledBlocks {

    public static final String MOD_ID = "chiseledblocks";

    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Everything here only attaches registrations or listeners; nothing runs until the buses fire
     * their events.
     */
    public ChiseledBlocks(IEventBus modEventBus) {
        ChiseledBlocksComponents.register(modEventBus);
        ChiseledBlocksRegistries.register(modEventBus);
        ChiseledItems.register(modEventBus);

        // Alias the Chisel & Bits ids only when that mod is not loaded itself.
        modEventBus.addListener(ChiseledItemsPack::onAddPackFinders);
        if (!ModList.get().isLoaded("chiselsandbits")) {
            ChiseledBlocksRegistries.aliasChiselsAndBits();
        }

        modEventBus.addListener(ChiseledBlocksNetwork::register);

        // Verify at common setup that air maps to material index zero.
        modEventBus.addListener((FMLCommonSetupEvent event) -> Materials.checkAirIsZero());

        // EditBatcher and BlockProfiler both count on the post-tick event, so their work advances
        // once per finished server tick.
        NeoForge.EVENT_BUS.addListener(EditBatcher::onServerTickPost);
        NeoForge.EVENT_BUS.addListener(EditBatcher::onServerStopped);
        NeoForge.EVENT_BUS.addListener(EditHistory::onServerStopped);
        NeoForge.EVENT_BUS.addListener(PixelInventory::onPickup);

        NeoForge.EVENT_BUS.addListener(ChiseledBlocksCommand::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(ChiseledBlocksPermissions::onGatherNodes);
        // ChiseledIndex and BlockProfiler keep static tables; their stop handlers clear them so
        // nothing carries into the next server started in the same process.
        NeoForge.EVENT_BUS.addListener(ChiseledIndex::onServerStopped);
        NeoForge.EVENT_BUS.addListener(BlockProfiler::onServerTickPost);
        NeoForge.EVENT_BUS.addListener(BlockProfiler::onServerStopped);
    }

    /**
     * Example: id("grid") yields chiseledblocks:grid; a path with characters ResourceLocation
     * rejects, such as uppercase or spaces, throws instead of returning.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
