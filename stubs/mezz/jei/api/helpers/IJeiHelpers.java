// Stand-in for JEI (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package mezz.jei.api.helpers;

import mezz.jei.api.recipe.IFocusFactory;

public interface IJeiHelpers {
    IFocusFactory getFocusFactory();
}
