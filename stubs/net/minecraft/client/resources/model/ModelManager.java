// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.client.resources.model;

import java.util.Map;

import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ModelEvent;

/** Holds the baked models of the last reload; the block model shaper finds block states' models among them. */
public class ModelManager {
    private final BlockModelShaper blockModelShaper;
    private Map<ModelResourceLocation, BakedModel> bakedRegistry = Map.of();

    public ModelManager(BlockModelShaper blockModelShaper) {
        this.blockModelShaper = blockModelShaper;
    }

    /**
     * Bakes the resources' models, posts ModifyBakingResult on the mod buses with the mutable map,
     * puts the result in use, then posts BakingCompleted.
     */
    public void reload(MultiPackResourceManager resources) {
        Map<ModelResourceLocation, BakedModel> models = new ModelBakery(resources).bakeModels();
        ModLoader.postModBus(() -> new ModelEvent.ModifyBakingResult(models));
        bakedRegistry = models;
        blockModelShaper.setModels(models);
        ModLoader.postModBus(ModelEvent.BakingCompleted::new);
    }

    public BakedModel getModel(ModelResourceLocation id) {
        return bakedRegistry.getOrDefault(id, getMissingModel());
    }

    public BakedModel getMissingModel() {
        return BlockModelShaper.MISSING;
    }
}
