// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;

/** Creates and opens singleplayer worlds; the stand-in host has no world saves yet, so nothing opens. */
public class WorldOpenFlows {
    public void createFreshLevel(String levelName, LevelSettings levelSettings, WorldOptions worldOptions,
                                 Function<RegistryAccess, WorldDimensions> dimensionsGetter, Screen lastScreen) {
    }

    public void openWorld(String levelName, Runnable onFail) {
        onFail.run();
    }
}
