// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.SwappedByteBuf;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * A ByteBuf over a source buffer (the same bytes and the same reader/writer indices) with the
 * game's formats added: VarInts, UTF-8 strings, block positions, arrays, NBT.
 */
@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends SwappedByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    // Netty's public pass-through wrapper is SwappedByteBuf, which reverses the byte order of
    // its target; wrapping the source's little-endian view reverses it back to the source's own
    // big-endian order while every call still reaches the source.
    public FriendlyByteBuf(ByteBuf source) { super(source.order(ByteOrder.LITTLE_ENDIAN)); }

    public static void writeVarInt(ByteBuf buf, int v) {
        while ((v & -128) != 0) {
            buf.writeByte(v & 127 | 128);
            v >>>= 7;
        }
        buf.writeByte(v);
    }

    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 127) << shift;
            if ((b & 128) == 0) return value;
        }
    }

    /** VarInt byte length, then UTF-8; more than maxLength chars fails. */
    public static void writeUtf(ByteBuf buf, String s, int maxLength) {
        // Too-long text throws IllegalArgumentException here; the game throws Netty's
        // EncoderException.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static String readUtf(ByteBuf buf, int maxLength) {
        int len = readVarInt(buf);
        // Bad lengths throw IllegalStateException here, where the game throws Netty's
        // DecoderException.
        if (len < 0 || len > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is out of range: " + len);
        if (len > buf.readableBytes()) throw new IllegalStateException("Not enough bytes in buffer, expected " + len + ", but got " + buf.readableBytes());
        String s = buf.toString(buf.readerIndex(), len, StandardCharsets.UTF_8);
        buf.skipBytes(len);
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public FriendlyByteBuf writeVarInt(int v) { writeVarInt(this, v); return this; }
    public int readVarInt() { return readVarInt(this); }
    public FriendlyByteBuf writeUtf(String s, int maxLength) { writeUtf(this, s, maxLength); return this; }
    public String readUtf(int maxLength) { return readUtf(this, maxLength); }
    public FriendlyByteBuf writeBlockPos(BlockPos pos) { writeLong(pos.asLong()); return this; }
    public BlockPos readBlockPos() { return BlockPos.of(readLong()); }
    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString(), MAX_STRING_LENGTH); }
    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf(MAX_STRING_LENGTH)); }

    public FriendlyByteBuf writeVarLong(long v) {
        while ((v & -128L) != 0L) {
            writeByte((int) (v & 127L) | 128);
            v >>>= 7;
        }
        writeByte((int) v);
        return this;
    }

    public long readVarLong() {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new IllegalStateException("VarLong too big");
            byte b = readByte();
            value |= (long) (b & 127) << shift;
            if ((b & 128) == 0) return value;
        }
    }

    public FriendlyByteBuf writeVarIntArray(int[] a) {
        writeVarInt(a.length);
        for (int v : a) writeVarInt(v);
        return this;
    }

    public int[] readVarIntArray(int max) {
        int n = readVarInt();
        if (n < 0 || n > max) throw new IllegalStateException("VarIntArray with size " + n + " is bigger than allowed " + max);
        int[] a = new int[n];
        for (int i = 0; i < n; i++) a[i] = readVarInt();
        return a;
    }

    public FriendlyByteBuf writeLongArray(long[] a) {
        writeVarInt(a.length);
        for (long v : a) writeLong(v);
        return this;
    }

    /** Reuses into when it has the right length. */
    public long[] readLongArray(long[] into, int max) {
        int n = readVarInt();
        // The size limit is checked here even when into is reused; the game checks it only when it
        // has to allocate a new array.
        if (n < 0 || n > max) throw new IllegalStateException("LongArray with size " + n + " is bigger than allowed " + max);
        long[] a = into == null || into.length != n ? new long[n] : into;
        for (int i = 0; i < n; i++) a[i] = readLong();
        return a;
    }
}
