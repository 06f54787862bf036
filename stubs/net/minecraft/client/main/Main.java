// Stand-in for Minecraft's client start (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.client.main;

import java.io.File;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/**
 * Starts the client: loads the mods on the client dist (client setup, key mappings, colour
 * handlers), starts an integrated server with a flat level, joins one player and ticks both sides
 * for the given number of ticks (--ticks N, default 20; --gameDir DIR, default run/).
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
        IntegratedServer server = IntegratedServer.startAndJoin(mc);
        for (int tick = 0; tick < ticks && mc.running; tick++) server.tick(mc);
        server.server.stopServer();
        System.out.println("Client ran " + ticks + " ticks; player at " + mc.player.blockPosition());
    }

    /** Loads the mods on the client dist; the client's part of setup runs after common setup. */
    public static Minecraft start(File gameDir) {
        Minecraft mc = Minecraft.getInstance();
        gameDir.mkdirs();
        mc.gameDirectory = gameDir;
        ModLoader.ClientHooks.setup = () -> {
            ModLoader.postModBus(FMLClientSetupEvent::new);
            ModLoader.postModBus(() -> new RegisterKeyMappingsEvent(mc.options));
            ModLoader.postModBus(() -> new RegisterColorHandlersEvent.Block(mc.getBlockColors()));
            ModLoader.postModBus(() -> new RegisterColorHandlersEvent.Item(mc.getItemColors()));
        };
        ModLoader.load(Dist.CLIENT);
        return mc;
    }
}
