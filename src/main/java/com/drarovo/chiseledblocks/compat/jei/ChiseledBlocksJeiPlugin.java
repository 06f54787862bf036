/*
 * Adds a JEI information page for the pixel item. It keeps the JEI runtime in a static field from
 * onRuntimeAvailable until onRuntimeUnavailable, so callers of runtime() must handle null outside
 * that window.
 */
package com.drarovo.chiseledblocks.compat.jei;

import com.drarovo.chiseledblocks.ChiseledBlocks;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksRegistries;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * JEI integration: a reference entry for the pixel item.
 */
@JeiPlugin
public final class ChiseledBlocksJeiPlugin implements IModPlugin {
    /**
     * Written only by the two JEI runtime callbacks below.
     */
    private static @Nullable IJeiRuntime runtime;

    /** Null until JEI is installed and running. */
    public static @Nullable IJeiRuntime runtime() {
        return runtime;
    }

    @Override
    public ResourceLocation getPluginUid() {
        return ChiseledBlocks.id("jei");
    }

    @Override
    public void registerRecipes(final IRecipeRegistration registration) {
        registration.addIngredientInfo(
                ChiseledBlocksRegistries.PIXEL.get(),
                Component.translatable("chiseledblocks.jei.pixel")
        );
    }

    @Override
    public void onRuntimeAvailable(final IJeiRuntime jeiRuntime) {
        runtime = jeiRuntime;
    }

    @Override
    public void onRuntimeUnavailable() {
        runtime = null;
    }
}
