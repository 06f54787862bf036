// Stand-in for NeoForge (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.neoforged.neoforge.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderType;

public final class RenderTypeHelper {
    private static final Map<RenderType, RenderType> ENTITY = new ConcurrentHashMap<>();

    private RenderTypeHelper() {}

    /** The entity render type an item draws a chunk layer's quads with; one per chunk layer. */
    public static RenderType getEntityRenderType(RenderType chunkRenderType, boolean cull) {
        return ENTITY.computeIfAbsent(chunkRenderType, type -> new RenderType("entity_" + type));
    }
}
