/*
 * Cuts the layers facing the clicked face off a chiseled or carvable block on the server. The rest
 * stays in place, and the cut voxels go to the player as a separate chiseled block stack. useOn
 * checks permissions, reads the block's grid through baseAt and splits it voxel by voxel into kept
 * and sliced builders. It then writes the kept grid back through BlockSnapshot and gives the
 * sliced grid as an item. Survival use costs durability, while creative use records the edit in
 * EditHistory instead.
 */
package com.drarovo.chiseledblocks.item;

import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.core.edit.ChiselShape;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.core.voxel.PixelGridBuilder;
import com.drarovo.chiseledblocks.edit.BlockSnapshot;
import com.drarovo.chiseledblocks.edit.EditHistory;
import com.drarovo.chiseledblocks.edit.EditPermission;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksComponents;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksRegistries;
import com.drarovo.chiseledblocks.registry.ChiseledItems;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;

import org.jetbrains.annotations.Nullable;

/**
 * Cuts a slab of voxels off the clicked face and hands it to the player as a chiseled block.
 */
public class SawItem extends Item {

  public SawItem(Properties properties) {
    super(properties);
  }

  public static int thickness(ItemStack stack) {
    // The stored thickness, defaulting to 1, goes through ChiselShape.validSize before use.
    return ChiselShape.validSize(
        stack.getOrDefault(ChiseledBlocksComponents.SAW_THICKNESS.get(), 1));
  }

  /**
   * Whether the voxel at the given index falls in the slice being cut towards the clicked
   * face: the outermost {@code thickness} layers from its side of the grid.
   */
  public static boolean inSlice(int index, Direction face, int thickness) {
    // The index packs x in the low four bits, z in the next four and y from bit 8 up. The array is
    // ordered x, y, z so that Axis.ordinal picks the right coordinate. Example: index 0x123 gives
    // x 3, y 1, z 2.
    var coords = new int[] { index & 0xF, index >> 8, (index >> 4) & 0xF };
    var layer = coords[face.getAxis().ordinal()];
    // With thickness 2, a positive face takes layers SIZE-2 and SIZE-1 along its axis, and a
    // negative face takes layers 0 and 1.
    return face.getAxisDirection() == Direction.AxisDirection.POSITIVE
        ? layer >= PixelGrid.SIZE - thickness
        : layer < thickness;
  }

  @Override
  @SuppressWarnings("deprecation")
  public InteractionResult useOn(UseOnContext context) {
    if (context.getLevel().isClientSide()) {
      // The client reports success without editing; every change happens on the server.
      return InteractionResult.SUCCESS;
    }
    if (!(context.getPlayer() instanceof ServerPlayer player)
        || !(context.getLevel() instanceof ServerLevel level)) {
      return InteractionResult.FAIL;
    }
    var pos = context.getClickedPos();
    // Cutting needs build rights, interaction rights at this position and
    // EditPermission.mayRemove.
    if (!player.mayBuild() || !level.mayInteract(player, pos)
        || !EditPermission.mayRemove(player, pos)) {
      return InteractionResult.FAIL;
    }

    var base = baseAt(level, pos);
    // No chiseled block and nothing carvable means there is nothing to cut.
    if (base == null) {
      return InteractionResult.FAIL;
    }
    var face = context.getClickedFace();
    var thickness = thickness(context.getItemInHand());
    var ironChisel = ChiseledBlocksRegistries.IRON_CHISEL.get();

    // kept starts as the whole grid and sliced starts empty; each cut voxel is set in sliced and
    // cleared to air in kept.
    var kept = base.toBuilder();
    var sliced = new PixelGridBuilder();
    var count = 0;
    var material = 0;
    // Air (state 0) is skipped.
    for (var index = 0; index < PixelGrid.VOLUME; index++) {
      var state = base.get(index);
      // A voxel is cut only when it is not air, lies inside the slice, and is a material the iron
      // chisel can cut. Anything else stays in the block.
      if (state != PixelGrid.AIR && inSlice(index, face, thickness) && ironChisel.canCut(state)) {
        sliced.set(index, state);
        kept.set(index, PixelGrid.AIR);
        count++;
        // The last cut material is kept only to choose the break sound.
        material = state;
      }
    }
    // An empty slice leaves the world unchanged and tells the player why.
    if (count == 0) {
      player.displayClientMessage(Component.translatable("chiseledblocks.saw.nothing"), true);
      return InteractionResult.FAIL;
    }

    // The snapshot is taken before apply, so the creative history entry holds the block as it was.
    var before = BlockSnapshot.current(level, pos);
    var after = BlockSnapshot.of(kept.build());
    after.apply(level, pos);

    // The sliced grid is interned through ChiseledBlockEntity.INTERNER before it becomes an item
    // stack.
    var stack = ChiseledItems.stackFor(ChiseledBlockEntity.INTERNER.intern(sliced.build()));
    if (!player.getInventory().add(stack)) {
      player.drop(stack, false);
    }
    var survival = !player.getAbilities().instabuild;
    if (survival) {
      context.getItemInHand().hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
    } else {
      EditHistory.record(player, pos, before, after, new Int2IntOpenHashMap());
    }
    var sound = Materials.state(material).getSoundType();
    level.playSound(null, pos, sound.getBreakSound(), SoundSource.BLOCKS, 0.8F,
        sound.getPitch() * 0.8F);
    return InteractionResult.CONSUME;
  }

  @Nullable
  private static PixelGrid baseAt(ServerLevel level, BlockPos pos) {
    // A chiseled block supplies its effective grid. Any other block counts only if Materials says
    // it is carvable, and then it becomes a grid filled with its material id.
    if (level.getBlockEntity(pos) instanceof ChiseledBlockEntity entity) {
      return entity.effectiveGrid();
    }
    var vanilla = level.getBlockState(pos);
    return Materials.isCarvable(vanilla, level, pos)
        ? PixelGrid.filled(Materials.id(vanilla))
        : null;
  }

  @Override
  public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
      TooltipFlag flag) {
    tooltip.add(Component.translatable("chiseledblocks.saw.thickness", thickness(stack))
        .withStyle(ChatFormatting.GRAY));
    tooltip.add(Component.translatable("chiseledblocks.saw.help")
        .withStyle(ChatFormatting.DARK_GRAY));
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
