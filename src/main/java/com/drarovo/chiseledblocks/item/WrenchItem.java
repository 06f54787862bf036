/*
 * Rotates, or when sneaking mirrors, the voxel grid of a chiseled block about the clicked face's
 * axis. The result is applied on the server through BlockSnapshot and recorded in EditHistory.
 * Each material id goes through remap, which swaps in the rotated or mirrored block state only
 * when that state is still a valid material. Clicks on any other block pass.
 */
package com.drarovo.chiseledblocks.item;

import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.core.voxel.GridTransforms;
import com.drarovo.chiseledblocks.edit.BlockSnapshot;
import com.drarovo.chiseledblocks.edit.EditHistory;
import com.drarovo.chiseledblocks.edit.EditPermission;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

import java.util.List;
import java.util.function.IntUnaryOperator;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Rotates a chiseled block about the clicked face's axis, or mirrors it along that axis while
 * sneaking. Materials are mirrored with the grid, and rotated with it about the Y axis, where
 * the resulting state is still a valid material.
 */
public class WrenchItem extends Item {

  public WrenchItem(Properties properties) {
    super(properties);
  }

  @Override
  @SuppressWarnings("deprecation")
  public InteractionResult useOn(UseOnContext context) {
    var pos = context.getClickedPos();
    // This check comes before the client-side return, so the client also passes on other blocks
    // instead of claiming success.
    if (!(context.getLevel().getBlockEntity(pos) instanceof ChiseledBlockEntity entity)) {
      return InteractionResult.PASS;
    }
    if (context.getLevel().isClientSide()) {
      return InteractionResult.SUCCESS;
    }
    if (!(context.getPlayer() instanceof ServerPlayer player)
        || !(context.getLevel() instanceof ServerLevel level)
        || !player.mayBuild() || !level.mayInteract(player, pos)
        || !EditPermission.mayRemove(player, pos)) {
      return InteractionResult.FAIL;
    }

    var axis = context.getClickedFace().getAxis();
    var mirror = player.isShiftKeyDown();
    var base = entity.effectiveGrid();
    // Mirroring remaps every material with mirrorFor(axis). Rotating remaps materials only about
    // Y, by a clockwise quarter turn, and leaves them unchanged about X or Z.
    var turned = mirror
        ? GridTransforms.mirror(base, axis.ordinal(), remap(state -> state.mirror(mirrorFor(axis))))
        : GridTransforms.rotate(base, axis.ordinal(),
            axis == Direction.Axis.Y
                ? remap(state -> state.rotate(Rotation.CLOCKWISE_90))
                : IntUnaryOperator.identity());

    // The snapshot is taken before apply, so the history entry holds the block as it was.
    var before = BlockSnapshot.current(level, pos);
    var after = BlockSnapshot.of(turned);
    after.apply(level, pos);
    // Unlike the saw, every wrench edit is recorded, in creative and survival alike.
    EditHistory.record(player, pos, before, after, new Int2IntOpenHashMap());

    // Only non-creative players pay one durability.
    if (!player.getAbilities().instabuild) {
      context.getItemInHand().hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
    }
    level.playSound(null, pos, SoundEvents.ITEM_FRAME_ROTATE_ITEM, SoundSource.BLOCKS, 0.8F,
        1.2F);
    return InteractionResult.CONSUME;
  }

  /**
   * Axis Y maps to Mirror.NONE, so materials stay as they are while GridTransforms.mirror still
   * flips the grid.
   */
  private static Mirror mirrorFor(Direction.Axis axis) {
    return switch (axis) {
      case X -> Mirror.FRONT_BACK;
      case Z -> Mirror.LEFT_RIGHT;
      case Y -> Mirror.NONE;
    };
  }

  private static IntUnaryOperator remap(UnaryOperator<BlockState> change) {
    return material -> {
      // Example: if a material's changed state is not accepted by Materials.isValidMaterial, the
      // voxel keeps its old id; if it is accepted, the voxel gets the new state's id.
      var result = change.apply(Materials.state(material));
      return Materials.isValidMaterial(result) ? Materials.id(result) : material;
    };
  }

  @Override
  public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
      TooltipFlag flag) {
    tooltip.add(Component.translatable("chiseledblocks.wrench.help")
        .withStyle(ChatFormatting.GRAY));
  }

  /**
   * Only a slot change or a different item re-equips; losing durability doesn't.
   */
  @Override
  public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack,
      boolean slotChanged) {
    return slotChanged || !oldStack.is(newStack.getItem());
  }
}
