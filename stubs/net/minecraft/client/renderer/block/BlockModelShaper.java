// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.client.renderer.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

/** Finds the baked model of a block state among the baked models. */
public class BlockModelShaper {
    private static final TextureAtlasSprite MISSING_SPRITE =
            new TextureAtlasSprite(ResourceLocation.withDefaultNamespace("missingno"));
    /** The missing model, with no quads. */
    public static final BakedModel MISSING = new BakedModel() {
        @Override
        public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand) {
            // The game's missing model is a cube showing the missing texture on each face, so it
            // has quads.
            return List.of();
        }

        @Override
        public boolean useAmbientOcclusion() {
            return false;
        }

        @Override
        public boolean isGui3d() {
            return false;
        }

        @Override
        public boolean usesBlockLight() {
            return false;
        }

        @Override
        public boolean isCustomRenderer() {
            return false;
        }

        @Override
        public TextureAtlasSprite getParticleIcon() {
            return MISSING_SPRITE;
        }

        @Override
        public ItemOverrides getOverrides() {
            return ItemOverrides.EMPTY;
        }
    };

    private Map<ModelResourceLocation, BakedModel> models = Map.of();

    /** The baked models, as left by the last bake. */
    public void setModels(Map<ModelResourceLocation, BakedModel> models) {
        this.models = models;
    }

    public BakedModel getBlockModel(BlockState state) {
        // Builds the location and looks it up on every call, whereas the game reads a per-state
        // cache and falls back to the model manager's missing model.
        return models.getOrDefault(stateToModelLocation(state), MISSING);
    }

    public static ModelResourceLocation stateToModelLocation(BlockState state) {
        List<String> values = new ArrayList<>();
        for (Map.Entry<Property<?>, Comparable<?>> e : state.getValues().entrySet()) {
            values.add(e.getKey().getName() + "=" + valueName(e.getKey(), e.getValue()));
        }
        values.sort(null);
        return new ModelResourceLocation(BuiltInRegistries.BLOCK.getKey(state.getBlock()), String.join(",", values));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }
}
