package com.drarovo.chiseledblocks.client;

import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.client.playtest.ClientPlaytest;
import com.drarovo.chiseledblocks.client.render.ChiseledBakedModel;
import com.drarovo.chiseledblocks.client.render.ChiseledColors;
import com.drarovo.chiseledblocks.client.render.GridItemOverrides;
import com.drarovo.chiseledblocks.client.render.MeshCache;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.core.voxel.PixelGridBuilder;
import com.drarovo.chiseledblocks.item.ChiseledBlockItem;
import com.drarovo.chiseledblocks.item.PixelItem;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksComponents;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksRegistries;
import com.drarovo.chiseledblocks.registry.ChiseledItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.FastColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Registered on the client dist only, so none of these handlers, or the client classes they
 * reference, load on a dedicated server.
 */
@EventBusSubscriber(modid = "chiseledblocks", value = Dist.CLIENT)
public final class ChiseledBlocksClient {

    /**
     * Interned bit shape per material, used by the {@link PixelItem} item-model override to render the
     * held bit as a small cube of its material.
     */
    private static final Map<BlockState, PixelGrid> PIXEL_SHAPES = new ConcurrentHashMap<>();

    private ChiseledBlocksClient() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // client playtest harness: only registered when explicitly requested via a system property
        if (Boolean.getBoolean("chiseledblocks.clientTest")) {
            // Boolean.getBoolean is false when the property is unset or anything but "true", so a
            // normal launch never registers the harness.
            NeoForge.EVENT_BUS.register(new ClientPlaytest());
        }
    }

    /**
     * Swap each chiseled blockstate's model for {@link ChiseledBakedModel}, and wrap the chiseled block-item,
     * every chiseled item and the bit item in {@link GridItemOverrides} so they render their grid shape.
     */
    @SubscribeEvent
    public static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        var models = event.getModels();
        // Visits every possible state; computeIfPresent leaves states without a baked model alone
        // rather than inserting one.
        for (BlockState state : ChiseledBlocksRegistries.CHISELED_BLOCK.get().getStateDefinition().getPossibleStates()) {
            models.computeIfPresent(BlockModelShaper.stateToModelLocation(state),
                    (id, model) -> new ChiseledBakedModel(model));
        }
        // block-item shape from the stack's grid component.
        models.computeIfPresent(ModelResourceLocation.inventory(ChiseledBlocksRegistries.CHISELED_BLOCK_ITEM.getId()),
                (loc, model) -> GridItemOverrides.wrap(model,
                        stack -> stack.get(ChiseledBlocksComponents.GRID.get())));
        // per-item chiseled shapes.
        for (ChiseledBlockItem item : ChiseledItems.all()) {
            // The key comes from the item registry, so the item must be registered before baking;
            // items without an inventory model are skipped.
            models.computeIfPresent(ModelResourceLocation.inventory(BuiltInRegistries.ITEM.getKey(item)),
                    (loc, model) -> GridItemOverrides.wrap(model, item::displayGrid));
        }
        // bit item shape: a small cube of the bit's material.
        models.computeIfPresent(ModelResourceLocation.inventory(ChiseledBlocksRegistries.PIXEL.getId()),
                (loc, model) -> GridItemOverrides.wrap(model, ChiseledBlocksClient::bitShape));
    }

    /** The bit-item's shape: an 8³ cube of its material centred in the grid, interned per material; null for an invalid material. */
    private static PixelGrid bitShape(ItemStack stack) {
        // Returning null for an invalid material gives the wrapped model no grid for that stack.
        BlockState material = PixelItem.material(stack);
        if (!Materials.isValidMaterial(material)) {
            return null;
        }
        // Per the doc, fill(4..12) spans bits 4 to 11 on each axis, 8 bits with 4 empty on either
        // side of a 16-wide grid. computeIfAbsent builds each material's grid once, and every
        // later stack of that material shares the interned instance.
        return PIXEL_SHAPES.computeIfAbsent(material,
                m -> ChiseledBlockEntity.INTERNER.intern(
                        new PixelGridBuilder().fill(4, 4, 4, 12, 12, 12, Materials.id(m)).build()));
    }

    /** Models were rebaked — drop the cached meshes. */
    @SubscribeEvent
    public static void onBakingCompleted(ModelEvent.BakingCompleted event) {
        // Cached meshes were built from the previous models; clearing them makes every mesh
        // rebuild against the new bake.
        MeshCache.clear();
    }

    @SubscribeEvent
    public static void onBlockColors(RegisterColorHandlersEvent.Block event) {
        event.register(ChiseledColors::color, ChiseledBlocksRegistries.CHISELED_BLOCK.get());
    }

    @SubscribeEvent
    public static void onItemColors(RegisterColorHandlersEvent.Item event) {
        // every chiseled item, the chiseled block-item and the bit item
        List<ItemLike> chiseled = new ArrayList<>(ChiseledItems.all());
        // Copied into a new list so adding the block-item and bit never touches the collection
        // returned by all().
        chiseled.add(ChiseledBlocksRegistries.CHISELED_BLOCK_ITEM.get());
        chiseled.add(ChiseledBlocksRegistries.PIXEL.get());
        event.register((stack, layer) -> {
            // no level/pos for items; any tint other than -1 is made opaque
            int c = ChiseledColors.color(null, null, null, layer);
            // Items have no level or position, so the block handler is given nulls. -1 means
            // untinted and passes through; any other value gets full alpha.
            return c == -1 ? -1 : FastColor.ARGB32.opaque(c);
        }, chiseled.toArray(ItemLike[]::new));
    }

    @SubscribeEvent
    public static void onKeyMappings(RegisterKeyMappingsEvent event) {
        // Every mapping in ChiseledBlocksKeys must be registered here, or it won't appear in the
        // controls screen or receive input.
        event.register(ChiseledBlocksKeys.MODE);
        event.register(ChiseledBlocksKeys.SIZE);
        event.register(ChiseledBlocksKeys.RADIAL);
        event.register(ChiseledBlocksKeys.UNDO);
        event.register(ChiseledBlocksKeys.REDO);
        event.register(ChiseledBlocksKeys.SYMMETRY);
        event.register(ChiseledBlocksKeys.ADMIN);
    }
}
