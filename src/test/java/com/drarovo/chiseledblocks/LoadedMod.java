package com.drarovo.chiseledblocks;

import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

/** The mod loaded once per JVM on the dedicated-server dist (the loader loads once), with a started server. */
public final class LoadedMod {
    private static MinecraftServer server;

    private LoadedMod() {}

    public static synchronized MinecraftServer server() {
        if (server == null) {
            ModLoader.load(Dist.DEDICATED_SERVER);
            server = MinecraftServer.start();
        }
        return server;
    }
}
