// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Draws item stacks from their models (display transforms are not kept by the stand-in). */
public class ItemRenderer {
    private static final Direction[] SIDES = Arrays.copyOf(Direction.values(), 7);

    /** The stack's model: its item's inventory model, resolved through that model's overrides. */
    public BakedModel getModel(ItemStack stack, @Nullable Level level, @Nullable LivingEntity entity, int seed) {
        var models = Minecraft.getInstance().getModelManager();
        BakedModel model = models.getModel(ModelResourceLocation.inventory(BuiltInRegistries.ITEM.getKey(stack.getItem())));
        BakedModel resolved = model.getOverrides().resolve(model, stack, level instanceof ClientLevel client ? client : null, entity, seed);
        return resolved == null ? models.getMissingModel() : resolved;
    }

    public void renderStatic(@Nullable LivingEntity entity, ItemStack stack, PoseStack poseStack, MultiBufferSource buffers,
                             @Nullable Level level, int light, int overlay, int seed) {
        if (!stack.isEmpty()) render(stack, poseStack, buffers, light, overlay, getModel(stack, level, entity, seed));
    }

    /** Each render pass of the model in each of its render types: the quads of every side, then the unculled ones, tinted by the item colours. */
    public void render(ItemStack stack, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay, BakedModel model) {
        RandomSource random = RandomSource.create();
        for (BakedModel pass : model.getRenderPasses(stack, true)) {
            for (RenderType type : pass.getRenderTypes(stack, true)) {
                VertexConsumer consumer = buffers.getBuffer(type);
                for (Direction side : SIDES) {
                    random.setSeed(42L);
                    for (BakedQuad quad : pass.getQuads(null, side, random)) {
                        int tint = quad.getTintIndex() == -1 ? -1 : Minecraft.getInstance().getItemColors().getColor(stack, quad.getTintIndex());
                        consumer.putBulkData(poseStack.last(), quad, (tint >> 16 & 0xFF) / 255F, (tint >> 8 & 0xFF) / 255F,
                                (tint & 0xFF) / 255F, (tint >>> 24) / 255F, light, overlay);
                    }
                }
            }
        }
    }
}
