// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.item.crafting.RecipeManager;

/** The client's side of the connection. The host supplies the recipes and overrides sendCommand to reach its server. */
public class ClientPacketListener {
    private final RecipeManager recipeManager;

    public ClientPacketListener(RecipeManager recipeManager) {
        this.recipeManager = recipeManager;
    }

    /** Sends a command, without its leading slash, to the server. */
    public void sendCommand(String command) {
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }
}
