/*
 * Reads JEI's runtime, as handed out by the mod's JEI plugin, to confirm that the carved items and
 * the three bit-line machine categories are listed, and to open JEI's recipe view on a stack. The
 * two checks return null on success or a message describing what is short, and both return "JEI
 * runtime not ready" while the runtime is unset; the two show methods then do nothing.
 */
package com.drarovo.chiseledblocks.client.playtest;

import com.drarovo.chiseledblocks.compat.jei.ChiseledBlocksJeiPlugin;
import com.drarovo.chiseledblocks.item.PixelItem;
import com.drarovo.chiseledblocks.registry.ChiseledItems;

import java.util.Optional;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

/** Checks what JEI lists for the carved blocks and the machines of the bit line. */
final class JeiCheck {

    private JeiCheck() {}

    /** {@code null} while the carved blocks are all listed. */
    static String listsChiseledBlocks() {
        IJeiRuntime jei = ChiseledBlocksJeiPlugin.runtime();
        if (jei == null) {
            return "JEI runtime not ready";
        }
        // Carved items are recognised only by a registry path starting with "chiseled/", in any
        // namespace, counting every such stack in JEI's full item list.
        long carved = jei.getIngredientManager().getAllIngredients(VanillaTypes.ITEM_STACK).stream()
                .filter(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath()
                        .startsWith("chiseled/"))
                .count();
        // The test is at-least rather than equality, so extra matching stacks still pass; with 40
        // carved items and 38 listed, the message reads "JEI lists 38 carved items of 40".
        return carved >= ChiseledItems.all().size() ? null
                : "JEI lists " + carved + " carved items of " + ChiseledItems.all().size();
    }

    /** {@code null} while every machine of the bit line is a JEI category with its recipes. */
    static String listsBitLine() {
        IJeiRuntime jei = ChiseledBlocksJeiPlugin.runtime();
        if (jei == null) {
            return "JEI runtime not ready";
        }
        // Categories are looked up in the chiseledblocks_create namespace, and the loop returns at
        // the first machine that fails, so later machines are not reported in that call.
        for (String machine : new String[] {"block_slicer", "slice_cutter", "pixel_crusher"}) {
            Optional<RecipeType<?>> type = jei.getRecipeManager()
                    .getRecipeType(ResourceLocation.fromNamespaceAndPath("chiseledblocks_create", machine));
            if (type.isEmpty()) {
                return "no JEI category for " + machine;
            }
            long recipes = jei.getRecipeManager().createRecipeLookup(type.get()).get().count();
            // The threshold is half the carved item count by integer division: with 41 carved
            // items a machine needs at least 20 recipes, and with none any count passes.
            if (recipes < ChiseledItems.all().size() / 2) {
                return machine + " has only " + recipes + " recipes";
            }
        }
        return null;
    }

    /** Open JEI's recipe view on the recipes that make a stack. */
    static void showRecipesFor(ItemStack stack) {
        IJeiRuntime jei = ChiseledBlocksJeiPlugin.runtime();
        if (jei != null) {
            jei.getRecipesGui().show(jei.getJeiHelpers().getFocusFactory()
                    .createFocus(RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK, stack));
        }
    }

    /**
     * Opens the same output-focused view as showRecipesFor, fixed on a stone bit of count one
     * built by PixelItem.of.
     */
    static void showStoneBits() {
        IJeiRuntime jei = ChiseledBlocksJeiPlugin.runtime();
        if (jei != null) {
            jei.getRecipesGui().show(jei.getJeiHelpers().getFocusFactory()
                    .createFocus(RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK,
                            PixelItem.of(Blocks.STONE.defaultBlockState(), 1)));
        }
    }
}
