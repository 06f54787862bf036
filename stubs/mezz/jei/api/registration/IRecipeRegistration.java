// Stand-in for JEI (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package mezz.jei.api.registration;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public interface IRecipeRegistration {
    // An information page shown for the item in JEI.
    void addIngredientInfo(ItemLike ingredient, Component... descriptionComponents);
}
