// Stand-in for Minecraft's client start (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.client.main;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.event.AddPackFindersEvent;

/**
 * Starts the client: loads the mods on the client dist (client setup, key mappings, colour
 * handlers, the client resources' languages and models), opens the title screen, joins the flat
 * level of the integrated server unless a world was started from the title screen, and ticks both
 * sides, a frame each (at most Max Framerate a second), for the given number of ticks or until the
 * client stops (--ticks N, default 20; --gameDir DIR, default run/).
 */
public final class Main {
    private Main() {}

    public static void main(String[] args) {
        int ticks = 20;
        File gameDir = new File("run");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--ticks")) ticks = Integer.parseInt(args[i + 1]);
            if (args[i].equals("--gameDir")) gameDir = new File(args[i + 1]);
        }
        Minecraft mc = start(gameDir);
        // Loaded: the title screen opens (a mod may start a world from it); else the flat world is joined.
        mc.setScreen(new TitleScreen());
        if (mc.integratedServer == null && mc.running) IntegratedServer.startAndJoin(mc);
        IntegratedServer server = mc.integratedServer;
        int tick = 0;
        // One frame a tick, held to the Max Framerate option as the game's frame limiter does.
        long frameNanos = 1_000_000_000L / mc.options.framerateLimit().get();
        for (; server != null && tick < ticks && mc.running; tick++) {
            long frameEnd = System.nanoTime() + frameNanos;
            server.tick(mc);
            LockSupport.parkNanos(frameEnd - System.nanoTime());
        }
        if (server != null) server.server.stopServer();
        System.out.println("Client ran " + tick + " ticks" + (mc.player == null ? "" : "; player at " + mc.player.blockPosition()));
    }

    /** Loads the mods on the client dist; the client's part of setup runs after common setup. */
    public static Minecraft start(File gameDir) {
        Minecraft mc = Minecraft.getInstance();
        gameDir.mkdirs();
        mc.gameDirectory = gameDir;
        ModLoader.ClientHooks.setup = () -> {
            // The mods installed beside it are in the mod list before client setup: Jade and JEI
            // (they load their client plugins), AE2 and Refined Storage (their storage API).
            snownee.jade.impl.WailaClientRegistration.load();
            mezz.jei.library.startup.JeiStarter.load();
            for (String id : List.of("ae2", "refinedstorage")) ModList.get().add(new ModContainer(id, BusBuilder.builder().build()));
            ModLoader.postModBus(FMLClientSetupEvent::new);
            ModLoader.postModBus(() -> new RegisterKeyMappingsEvent(mc.options));
            ModLoader.postModBus(() -> new RegisterColorHandlersEvent.Block(mc.getBlockColors()));
            ModLoader.postModBus(() -> new RegisterColorHandlersEvent.Item(mc.getItemColors()));
            // The client's resources (the game's and the mods' own files, then the packs mods add):
            // the en_us texts of every namespace, then the models.
            List<Pack> packs = new ArrayList<>();
            ModLoader.postModBus(() -> new AddPackFindersEvent(PackType.CLIENT_RESOURCES, source -> source.loadPacks(packs::add)));
            MultiPackResourceManager resources = new MultiPackResourceManager(PackType.CLIENT_RESOURCES, packs.stream().map(Pack::open).toList());
            for (String namespace : resources.getNamespaces()) {
                resources.getResource(ResourceLocation.fromNamespaceAndPath(namespace, "lang/en_us.json")).ifPresent(lang ->
                        MultiPackResourceManager.readJson(lang).entrySet()
                                .forEach(e -> Language.getInstance().entries.put(e.getKey(), e.getValue().getAsString())));
            }
            mc.getModelManager().reload(resources);
        };
        ModLoader.load(Dist.CLIENT);
        return mc;
    }
}
