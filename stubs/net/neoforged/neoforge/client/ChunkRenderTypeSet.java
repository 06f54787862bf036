// Stand-in for NeoForge (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.neoforged.neoforge.client;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.renderer.RenderType;

/** Chunk render types, kept in chunk layer order. */
public final class ChunkRenderTypeSet implements Iterable<RenderType> {
    private static final ChunkRenderTypeSet NONE = new ChunkRenderTypeSet(List.of());

    private final List<RenderType> types;

    private ChunkRenderTypeSet(List<RenderType> types) {
        this.types = types;
    }

    public static ChunkRenderTypeSet none() {
        return NONE;
    }

    public static ChunkRenderTypeSet of(RenderType... types) {
        return of(Arrays.asList(types));
    }

    public static ChunkRenderTypeSet of(Collection<RenderType> types) {
        List<RenderType> layers = RenderType.chunkBufferLayers();
        // A type outside the chunk layers is kept, sorting first at index -1; NeoForge rejects it.
        return new ChunkRenderTypeSet(types.stream().distinct()
                .sorted(Comparator.comparingInt(layers::indexOf)).toList());
    }

    @Override
    public Iterator<RenderType> iterator() {
        return types.iterator();
    }
}
