// Stand-in for NeoForge (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.neoforged.neoforge.server.permission;

import java.util.Collection;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionDynamicContext;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

/** The default permission handler: a node's value is what its default resolver says. */
public final class PermissionAPI {
    private static List<PermissionNode<?>> registered = List.of();

    private PermissionAPI() {}

    /** Called by the host at server start: gathers the nodes of every mod. */
    public static void initializePermissionAPI() {
        registered = List.copyOf(NeoForge.EVENT_BUS.post(new PermissionGatherEvent.Nodes()).getNodes());
    }

    public static Collection<PermissionNode<?>> getRegisteredNodes() { return registered; }

    public static <T> T getPermission(ServerPlayer player, PermissionNode<T> node, PermissionDynamicContext<?>... context) {
        if (!registered.contains(node)) {
            throw new IllegalStateException("Attempted to query unregistered permission node " + node.getNodeName());
        }
        return node.getDefaultResolver().resolve(player, player.getUUID(), context);
    }
}
