// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.IdMap;
import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buf, s) -> FriendlyByteBuf.writeUtf(buf, s, FriendlyByteBuf.MAX_STRING_LENGTH),
            buf -> FriendlyByteBuf.readUtf(buf, FriendlyByteBuf.MAX_STRING_LENGTH));

    /** The value's id in the map as a VarInt. */
    static <T> StreamCodec<ByteBuf, T> idMapper(IdMap<T> map) {
        return StreamCodec.of((buf, v) -> {
            int id = map.getId(v);
            if (id == IdMap.DEFAULT) throw new IllegalArgumentException("Can't find id for '" + v + "' in map " + map);
            FriendlyByteBuf.writeVarInt(buf, id);
        }, buf -> map.byIdOrThrow(FriendlyByteBuf.readVarInt(buf)));
    }

    /** The size as a VarInt, then the elements; more than max elements fails both ways. */
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int max) {
        return element -> StreamCodec.of((buf, list) -> {
            // Throws IllegalArgumentException here; the game throws netty's EncoderException with
            // this message.
            if (list.size() > max) throw new IllegalArgumentException(list.size() + " elements exceeded max size of: " + max);
            FriendlyByteBuf.writeVarInt(buf, list.size());
            for (V v : list) element.encode(buf, v);
        }, buf -> {
            int n = FriendlyByteBuf.readVarInt(buf);
            // Throws IllegalStateException here; the game throws netty's DecoderException for too
            // many elements.
            if (n < 0 || n > max) throw new IllegalStateException(n + " elements exceeded max size of: " + max);
            List<V> list = new ArrayList<>(n);
            for (int i = 0; i < n; i++) list.add(element.decode(buf));
            return list;
        });
    }
}
