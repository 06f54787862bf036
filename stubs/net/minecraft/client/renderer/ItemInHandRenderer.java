// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public class ItemInHandRenderer {
    /** How far the main hand is raised, 0 (lowered for a re-equip) to 1 (at rest). */
    public float mainHandHeight = 1f;

    /** The first-person held item of the main hand, drawn at the pose (the stand-in keeps no arm or swing). */
    public void renderHandsWithItems(float partialTick, PoseStack poseStack, MultiBufferSource.BufferSource buffers,
                                     LocalPlayer player, int light) {
        Minecraft.getInstance().getItemRenderer().renderStatic(player, player.getMainHandItem(), poseStack, buffers,
                player.level(), light, 0, player.getId());
    }
}
