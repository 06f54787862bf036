/*
 * Checks that JEI, once the client has joined a world, exposes the same runtime object through its
 * starter and through the mod's plugin. It then looks up the JEI information recipe type and
 * collects the description keys of every info page whose ingredients include the mod's pixel item.
 * Exactly one page is expected, with one translatable line.
 */
package com.drarovo.chiseledblocks.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.drarovo.chiseledblocks.client.JoinedClient;
import com.drarovo.chiseledblocks.compat.jei.ChiseledBlocksJeiPlugin;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksRegistries;
import java.util.List;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.library.startup.JeiStarter;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** JEI, started when the client joins its world, holds the mod's info page and hands the mod its runtime. */
class JeiPluginTest {
    @BeforeAll
    static void join() {
        JoinedClient.startAndJoin("target/run-jei");
    }

    @Test
    void pixelInfoPageAndRuntime() {
        IJeiRuntime jei = JeiStarter.runtime;
        assertNotNull(jei);
        // Same instance and not just an equal one: the plugin must hold the runtime JEI handed it.
        assertSame(jei, ChiseledBlocksJeiPlugin.runtime());
        IRecipeManager recipes = jei.getRecipeManager();
        // The information category is looked up by its "jei:information" id, and orElseThrow fails
        // the test if JEI has not registered it.
        var info = recipes.getRecipeType(ResourceLocation.fromNamespaceAndPath("jei", "information")).orElseThrow();
        // Only pages that list the pixel item are kept, and each description line is reduced to
        // its translation key, in order.
        List<String> pages = recipes.createRecipeLookup(info).get().map(JeiStarter.IngredientInfoRecipe.class::cast)
                .filter(page -> page.ingredients().stream().anyMatch(s -> s.is(ChiseledBlocksRegistries.PIXEL.get())))
                .flatMap(page -> page.description().stream()).map(c -> ((TranslatableContents) c.getContents()).getKey()).toList();
        assertEquals(List.of("chiseledblocks.jei.pixel"), pages);
    }
}
