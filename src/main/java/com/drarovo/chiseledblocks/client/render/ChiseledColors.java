package com.drarovo.chiseledblocks.client.render;

import com.drarovo.chiseledblocks.block.Materials;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Packs biome-tint information into a quad's tintIndex, and colours it with it. */
public final class ChiseledColors {
	/** Low bits: the material's own tint index. High bits: the material id. -1 means untinted. */
	private static final int TINT_BITS = 4;

	private ChiseledColors() {}

	/**
	 * Only the low four bits of the material tint are kept. Example: material 3 with tint 1 gives
	 * (3 << 4) | 1 = 49, and color() splits 49 back into material 3 and tint 1.
	 */
	public static int encode(int material, int materialTint) {
		return materialTint < 0 ? -1 : (material << TINT_BITS) | (materialTint & ((1 << TINT_BITS) - 1));
	}

	/** Block tint hook. The tint index here is ChiseledBlocks' packed index, not a colour. */
	public static int color(BlockState state, @Nullable BlockAndTintGetter level, @Nullable BlockPos pos, int tintIndex) {
		// Untinted quads get -1, which leaves their colour unchanged.
		if (tintIndex < 0) return -1;
		BlockState material = Materials.state(tintIndex >>> TINT_BITS);
		return Minecraft.getInstance().getBlockColors().getColor(material, level, pos, tintIndex & 0xF);
	}
}
