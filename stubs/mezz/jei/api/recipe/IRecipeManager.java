// Stand-in for JEI (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package mezz.jei.api.recipe;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public interface IRecipeManager {
    Optional<RecipeType<?>> getRecipeType(ResourceLocation recipeUid);

    <R> IRecipeLookup<R> createRecipeLookup(RecipeType<R> recipeType);
}
