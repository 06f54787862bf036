// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.TransferState;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** Shown while joining a server; the stand-in host joins no remote server, so it stays up until closed. */
public class ConnectScreen extends Screen {
    private ConnectScreen() {
        super(Component.translatable("connect.connecting"));
    }

    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data,
                                       boolean quickPlay, @Nullable TransferState transferState) {
        minecraft.setScreen(new ConnectScreen());
    }
}
