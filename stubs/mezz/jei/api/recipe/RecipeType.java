// Stand-in for JEI (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package mezz.jei.api.recipe;

import net.minecraft.resources.ResourceLocation;

// The id of a recipe category and the class of its recipes.
public record RecipeType<T>(ResourceLocation uid, Class<? extends T> recipeClass) {
}
