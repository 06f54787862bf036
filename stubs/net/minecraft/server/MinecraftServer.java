// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.players.ServerOpListEntry;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

/**
 * The server's state; the host sets registryAccess, then fills levels, sets serverThread,
 * and runs the tick (levels, runQueuedTasks, ServerTickEvent.Post), recording tickTimesNanos.
 */
public class MinecraftServer {
    public final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    public final PlayerList playerList = new PlayerList(this);
    public final Commands commands = new Commands();
    public final long[] tickTimesNanos = new long[100];
    public final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public RegistryAccess.Frozen registryAccess;
    public RecipeManager recipeManager = new RecipeManager();
    public Thread serverThread;
    public int tickCount;

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public RegistryAccess.Frozen registryAccess() { return registryAccess; }
    public RecipeManager getRecipeManager() { return recipeManager; }
    public long[] getTickTimesNanos() { return tickTimesNanos; }

    /** The op level of the profile, 0 when not an operator. */
    public int getProfilePermissions(GameProfile profile) {
        ServerOpListEntry entry = playerList.getOps().get(profile);
        return entry == null ? 0 : entry.getLevel();
    }

    /** Worlds live in memory here, so there is nothing to write. */
    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean force) { return true; }

    public boolean isSameThread() { return serverThread == null || Thread.currentThread() == serverThread; }

    /** Runs now on the server thread, otherwise on the next tick. */
    public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else tasks.add(task);
    }

    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        if (isSameThread()) return CompletableFuture.completedFuture(task.get());
        CompletableFuture<V> future = new CompletableFuture<>();
        tasks.add(() -> {
            try {
                future.complete(task.get());
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        return future;
    }

    public CompletableFuture<Void> submit(Runnable task) {
        return submit(() -> {
            task.run();
            return null;
        });
    }

    public void runQueuedTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
