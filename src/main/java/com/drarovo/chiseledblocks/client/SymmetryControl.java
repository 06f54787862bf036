/*
 * Keeps the player's symmetry mode in step between client and server. Every change goes through
 * set, which stores the mode locally, forwards it to the server when connected, and shows it on
 * the action bar. Login re-sends the stored mode, and the symmetry key cycles it with next().
 */
package com.drarovo.chiseledblocks.client;

import com.drarovo.chiseledblocks.core.edit.Symmetry;
import com.drarovo.chiseledblocks.edit.PlayerSymmetry;
import com.drarovo.chiseledblocks.network.SymmetryPayload;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Single place symmetry changes happen: set the local value, mirror it on the server, and tell the player what
    they switched to. */
@EventBusSubscriber(modid = "chiseledblocks", value = Dist.CLIENT)
public final class SymmetryControl {

    private SymmetryControl() {}

    public static void set(Symmetry symmetry) {
        PlayerSymmetry.setOnClient(symmetry);

        // With no connection, only the local value changes; onLogin pushes it to the server later.
        if (Minecraft.getInstance().getConnection() != null) {
            PacketDistributor.sendToServer(new SymmetryPayload(symmetry));
        }
        if (Minecraft.getInstance().player != null) {
            Minecraft.getInstance().player.displayClientMessage(
                Component.translatable("chiseledblocks.symmetry.set", name(symmetry)), true);
        }
    }

    public static Component name(Symmetry symmetry) {
        return Component.translatable("chiseledblocks.symmetry." + symmetry.name().toLowerCase(Locale.ROOT));
    }

    /** Sends the client's saved mode to the server as soon as the connection opens. */
    @SubscribeEvent
    public static void onLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        PacketDistributor.sendToServer(new SymmetryPayload(PlayerSymmetry.client()));
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // This loops rather than checking once, so two presses buffered within one tick advance
        // the mode twice.
        while (ChiseledBlocksKeys.SYMMETRY.consumeClick()) {
            set(PlayerSymmetry.client().next());
        }
    }
}
