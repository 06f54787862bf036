// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.permission.PermissionAPI;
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
    public final PlayerList playerList = new PlayerList();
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
        // Reads only the op list; the game also gives a singleplayer owner level 4.
        ServerOpListEntry entry = playerList.getOps().get(profile);
        return entry == null ? 0 : entry.getLevel();
    }

    /** Worlds live in memory here, so there is nothing to write. */
    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean force) { return true; }

    /**
     * Any thread counts as the server thread until one is set; the game only compares with its
     * running thread.
     */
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

    /** Starts a server with an overworld, as the host does: commands, permission nodes, then pack data. */
    public static MinecraftServer start() {
        MinecraftServer server = new MinecraftServer();
        // Built-in registries only; the game's registry access also holds the datapack-driven
        // registries.
        server.registryAccess = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
        server.serverThread = Thread.currentThread();
        server.levels.put(Level.OVERWORLD, new ServerLevel(server, Level.OVERWORLD));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.commands.getDispatcher()));
        PermissionAPI.initializePermissionAPI();
        List<Pack> packs = new ArrayList<>();
        ModLoader.postModBus(() -> new AddPackFindersEvent(PackType.SERVER_DATA, source -> source.loadPacks(packs::add)));
        Map<TagKey<Item>, List<Item>> tags = new LinkedHashMap<>();
        for (Pack pack : packs) {
            PackResources resources = pack.open();
            for (String namespace : resources.getNamespaces(PackType.SERVER_DATA)) {
                // Only item tags are loaded, each entry as a plain item id; the game loads every
                // registry's tags and resolves #tag references too.
                resources.listResources(PackType.SERVER_DATA, namespace, "tags/item", (file, content) -> {
                    String path = file.getPath();
                    TagKey<Item> tag = TagKey.create(Registries.ITEM, file.withPath(path.substring(10, path.length() - 5)));
                    for (var value : MultiPackResourceManager.readJson(content).getAsJsonArray("values")) {
                        tags.computeIfAbsent(tag, t -> new ArrayList<>()).add(BuiltInRegistries.ITEM.get(ResourceLocation.parse(value.getAsString())));
                    }
                });
            }
        }
        tags.forEach(BuiltInRegistries.ITEM::bindTag);
        return server;
    }

    /** One tick: each level's tick, then queued tasks and the given work (game tests), then ServerTickEvent.Post. */
    public void tickServer(Runnable work) {
        long start = System.nanoTime();
        for (ServerLevel level : levels.values()) level.tick(() -> true);
        runQueuedTasks();
        work.run();
        // Only Post is posted; NeoForge also posts ServerTickEvent.Pre at the start of each tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
        tickTimesNanos[tickCount++ % tickTimesNanos.length] = System.nanoTime() - start;
    }

    public void stopServer() {
        // Posts only ServerStoppedEvent; the game also posts ServerStoppingEvent first and saves
        // the levels.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
    }

    public void runQueuedTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
