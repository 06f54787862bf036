// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;

/** Creates and opens singleplayer worlds; the stand-in keeps no saves and makes flat levels only. */
public class WorldOpenFlows {
    /** Starts the integrated server with a flat level and joins it, in the world's game mode; with commands allowed the owner is an operator. */
    public void createFreshLevel(String levelName, LevelSettings levelSettings, WorldOptions worldOptions,
                                 Function<RegistryAccess, WorldDimensions> dimensionsGetter, Screen lastScreen) {
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer integrated = IntegratedServer.startAndJoin(mc);
        if (levelSettings.allowCommands()) integrated.server.getPlayerList().op(integrated.serverPlayer.getGameProfile());
        integrated.serverPlayer.setGameMode(levelSettings.gameType());
    }

    /** No saved world exists here, so opening one fails. */
    public void openWorld(String levelName, Runnable onFail) {
        onFail.run();
    }
}
