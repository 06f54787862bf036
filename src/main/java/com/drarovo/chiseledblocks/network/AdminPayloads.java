/*
 * Defines the network payloads of the admin tools, each pairing a Type id with a StreamCodec whose
 * writer and reader handle the same fields in the same order. Requests go from client to server
 * and answers go back, with Open granting the screen, the find and map pairs carrying query
 * results, and the perf pair driving a profiling window. Hit and PerfRow have no Type of their
 * own; they exist only inside FindResult and PerfReport and are written through their
 * package-private codecs. List lengths are capped both when written and when read, so neither side
 * builds more rows than MAX_ROWS.
 */
package com.drarovo.chiseledblocks.network;

import com.drarovo.chiseledblocks.ChiseledBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Payloads backing the admin tools: the open handshake, the find query, the distribution map
 * and the performance profiler. Result lists are capped ({@link #MAX_ROWS}); each find
 * {@link Hit} carries at most {@link #MAX_MATERIALS_PER_ROW} materials.
 */
public final class AdminPayloads {

    /**
     * Applied by the Hit codec on both write and read: materials past the eighth are dropped
     * without an error, so a hit listing 10 materials arrives with 8.
     */
    private static final int MAX_MATERIALS_PER_ROW = 8;

    /** Cap for find hits and perf rows. */
    public static final int MAX_ROWS = 300;

    private AdminPayloads() {
    }

    /**
     * Every admin payload id gets the "admin/" prefix before being passed to ChiseledBlocks.id, so
     * a path such as "find" sits under that shared prefix; T is inferred from the field the result
     * is assigned to.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> newType(String path) {
        return new CustomPacketPayload.Type<>(ChiseledBlocks.id("admin/" + path));
    }

    /** S2C: grants the client access to the admin screen plus its permission flags. */
    public record Open(boolean canTeleport, boolean canProfile) implements CustomPacketPayload {
        public static final Type<Open> TYPE = newType("open");
        /**
         * The two flags are written and read positionally, so reordering them on only one side
         * would swap the teleport and profile permissions.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Open> CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeBoolean(p.canTeleport);
                    buf.writeBoolean(p.canProfile);
                },
                buf -> new Open(buf.readBoolean(), buf.readBoolean()));

        @Override
        public Type<Open> type() {
            return TYPE;
        }
    }

    /** C2S: asks for admin access on the current server. */
    public record RequestOpen() implements CustomPacketPayload {
        public static final Type<RequestOpen> TYPE = newType("request_open");
        /**
         * A unit codec writes no bytes, and decoding always yields the one instance created here.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, RequestOpen> CODEC =
                StreamCodec.unit(new RequestOpen());

        @Override
        public Type<RequestOpen> type() {
            return TYPE;
        }
    }

    /**
     * C2S: a find query. {@code target} and {@code scope} are mode codes, {@code chunkX/chunkZ}
     * the chunk position the search refers to, {@code material} a block id (at most 256 chars).
     */
    public record FindRequest(int target, int scope, int radius, int chunkX, int chunkZ,
            String material) implements CustomPacketPayload {
        public static final Type<FindRequest> TYPE = newType("find");
        /**
         * All five ints are varints, so negative chunk coordinates still encode, taking five bytes
         * each; the 256-character bound is passed to both writeUtf and readUtf and has to stay
         * equal on the two sides.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, FindRequest> CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeVarInt(p.target);
                    buf.writeVarInt(p.scope);
                    buf.writeVarInt(p.radius);
                    buf.writeVarInt(p.chunkX);
                    buf.writeVarInt(p.chunkZ);
                    buf.writeUtf(p.material, 256);
                },
                buf -> new FindRequest(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                        buf.readVarInt(), buf.readVarInt(), buf.readUtf(256)));

        @Override
        public Type<FindRequest> type() {
            return TYPE;
        }
    }

    /**
     * One find result: position, distance, bits and its materials (capped at
     * {@link #MAX_MATERIALS_PER_ROW}).
     */
    public record Hit(BlockPos pos, float distance, int bits, List<ResourceLocation> materials) {

        /**
         * The writer caps the material count at MAX_MATERIALS_PER_ROW before writing it, then
         * writes exactly that many ids, so the count prefix always matches the entries that
         * follow.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, Hit> CODEC = StreamCodec.of(
                (buf, h) -> {
                    BlockPos.STREAM_CODEC.encode(buf, h.pos);
                    buf.writeFloat(h.distance);
                    buf.writeVarInt(h.bits);
                    final int count = Math.min(MAX_MATERIALS_PER_ROW, h.materials.size());
                    buf.writeVarInt(count);
                    for (int i = 0; i < count; i++) {
                        ResourceLocation.STREAM_CODEC.encode(buf, h.materials.get(i));
                    }
                },
                buf -> {
                    final BlockPos pos = BlockPos.STREAM_CODEC.decode(buf);
                    final float distance = buf.readFloat();
                    final int bits = buf.readVarInt();
                    // The reader applies the same cap to the count it reads, so the array it sizes
                    // from the wire never exceeds 8 entries.
                    final int count = Math.min(MAX_MATERIALS_PER_ROW, buf.readVarInt());
                    final ResourceLocation[] materials = new ResourceLocation[count];
                    for (int i = 0; i < count; i++) {
                        materials[i] = ResourceLocation.STREAM_CODEC.decode(buf);
                    }
                    // List.of produces an unmodifiable list, so a decoded Hit's materials cannot
                    // be changed by its receiver.
                    return new Hit(pos, distance, bits, List.of(materials));
                });
    }

    /**
     * S2C: a find response. {@code unknownMaterial} flags a query whose material could not be
     * resolved. At most {@link #MAX_ROWS} hits are sent.
     */
    public record FindResult(int target, ResourceLocation dimension, boolean unknownMaterial,
            int total, int chunks, List<Hit> hits) implements CustomPacketPayload {
        public static final Type<FindResult> TYPE = newType("find_result");
        /**
         * The header fields precede the hit list; total and chunks travel separately from the
         * list, so total can exceed the hits sent, for example 450 matches with 300 rows.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, FindResult> CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeVarInt(p.target);
                    buf.writeResourceLocation(p.dimension);
                    buf.writeBoolean(p.unknownMaterial);
                    buf.writeVarInt(p.total);
                    buf.writeVarInt(p.chunks);
                    // The count prefix and the loop bound are both min(MAX_ROWS, size), so the
                    // prefix always equals the number of encoded hits.
                    buf.writeVarInt(Math.min(MAX_ROWS, p.hits.size()));
                    for (int i = 0; i < Math.min(MAX_ROWS, p.hits.size()); i++) {
                        Hit.CODEC.encode(buf, p.hits.get(i));
                    }
                },
                buf -> {
                    final int target = buf.readVarInt();
                    final ResourceLocation dimension = buf.readResourceLocation();
                    final boolean unknown = buf.readBoolean();
                    final int total = buf.readVarInt();
                    final int chunks = buf.readVarInt();
                    // Capping the decoded count keeps the allocated array at most MAX_ROWS long
                    // regardless of the value received.
                    final int count = Math.min(MAX_ROWS, buf.readVarInt());
                    final Hit[] hits = new Hit[count];
                    for (int i = 0; i < count; i++) {
                        hits[i] = Hit.CODEC.decode(buf);
                    }
                    return new FindResult(target, dimension, unknown, total, chunks, List.of(hits));
                });

        @Override
        public Type<FindResult> type() {
            return TYPE;
        }
    }

    /** C2S: requests the distribution map for a square region of the given chunk radius. */
    public record MapRequest(int radius) implements CustomPacketPayload {
        public static final Type<MapRequest> TYPE = newType("map");
        /**
         * The radius is carried as a raw varint with no range check in this codec.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, MapRequest> CODEC = StreamCodec.of(
                (buf, p) -> buf.writeVarInt(p.radius),
                buf -> new MapRequest(buf.readVarInt()));

        @Override
        public Type<MapRequest> type() {
            return TYPE;
        }
    }

    /**
     * S2C: the map as a square grid (side = {@code 2 * radius + 1}) with a loaded flag and a
     * count per cell. The decoded radius is clamped to 1..64.
     */
    public record MapResult(int centreX, int centreZ, int radius, boolean[] loaded, int[] counts)
            implements CustomPacketPayload {
        public static final Type<MapResult> TYPE = newType("map_result");
        /**
         * The writer takes its cell count from loaded.length and interleaves a flag and a count
         * per cell, while the reader derives the count from the clamped radius, so loaded and
         * counts must each hold exactly (2r+1)^2 entries with r in 1..64; radius 2 gives side 5,
         * 25 cells and 50 values.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, MapResult> CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeVarInt(p.centreX);
                    buf.writeVarInt(p.centreZ);
                    buf.writeVarInt(p.radius);
                    for (int i = 0; i < p.loaded.length; i++) {
                        buf.writeBoolean(p.loaded[i]);
                        buf.writeVarInt(p.counts[i]);
                    }
                },
                buf -> {
                    final int centreX = buf.readVarInt();
                    final int centreZ = buf.readVarInt();
                    // Clamping bounds the allocation below: a received radius of 0 becomes 1 and
                    // 100 becomes 64.
                    final int radius = Math.clamp(buf.readVarInt(), 1, 64);
                    // At the maximum radius 64 the side is 129, giving 16641 cells and two arrays
                    // of that length.
                    final int cells = (radius * 2 + 1) * (radius * 2 + 1);
                    final boolean[] loaded = new boolean[cells];
                    final int[] counts = new int[cells];
                    for (int i = 0; i < cells; i++) {
                        loaded[i] = buf.readBoolean();
                        counts[i] = buf.readVarInt();
                    }
                    return new MapResult(centreX, centreZ, radius, loaded, counts);
                });

        /**
         * Matches the side used to size the grid arrays in the reader.
         */
        public int side() {
            return radius * 2 + 1;
        }

        @Override
        public Type<MapResult> type() {
            return TYPE;
        }
    }

    /** C2S: starts a profiling window of {@code seconds}. */
    public record PerfRequest(int seconds) implements CustomPacketPayload {
        public static final Type<PerfRequest> TYPE = newType("perf");
        /**
         * The seconds value is passed through unchecked by this codec.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, PerfRequest> CODEC = StreamCodec.of(
                (buf, p) -> buf.writeVarInt(p.seconds),
                buf -> new PerfRequest(buf.readVarInt()));

        @Override
        public Type<PerfRequest> type() {
            return TYPE;
        }
    }

    /** S2C: profiler state. */
    public record PerfState(boolean running, int totalTicks, int ticksLeft, boolean busy)
            implements CustomPacketPayload {
        public static final Type<PerfState> TYPE = newType("perf_state");
        /**
         * Two booleans bracket the two tick counters, and the reader takes them in the same order
         * as the record components.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, PerfState> CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeBoolean(p.running);
                    buf.writeVarInt(p.totalTicks);
                    buf.writeVarInt(p.ticksLeft);
                    buf.writeBoolean(p.busy);
                },
                buf -> new PerfState(buf.readBoolean(), buf.readVarInt(), buf.readVarInt(), buf.readBoolean()));

        @Override
        public Type<PerfState> type() {
            return TYPE;
        }
    }

    /** One profiled block: its dimension, position and accumulated time and calls per slot
     *  (at most 16 slots are decoded). */
    public record PerfRow(ResourceLocation dimension, BlockPos pos, long[] nanos, long[] calls) {

        /**
         * The writer emits nanos.length once and then a nanos/calls pair per slot, so calls must
         * be at least as long as nanos.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, PerfRow> CODEC = StreamCodec.of(
                (buf, r) -> {
                    ResourceLocation.STREAM_CODEC.encode(buf, r.dimension);
                    BlockPos.STREAM_CODEC.encode(buf, r.pos);
                    buf.writeVarInt(r.nanos.length);
                    for (int i = 0; i < r.nanos.length; i++) {
                        buf.writeVarLong(r.nanos[i]);
                        buf.writeVarLong(r.calls[i]);
                    }
                },
                buf -> {
                    final ResourceLocation dimension = ResourceLocation.STREAM_CODEC.decode(buf);
                    final BlockPos pos = BlockPos.STREAM_CODEC.decode(buf);
                    // At most 16 slots are read, bounding both array allocations.
                    final int kinds = Math.min(16, buf.readVarInt());
                    final long[] nanos = new long[kinds];
                    final long[] calls = new long[kinds];
                    for (int i = 0; i < kinds; i++) {
                        nanos[i] = buf.readVarLong();
                        calls[i] = buf.readVarLong();
                    }
                    return new PerfRow(dimension, pos, nanos, calls);
                });

        /**
         * Sums every slot of nanos; an empty array yields 0.
         */
        public long totalNanos() {
            long sum = 0L;
            for (final long n : nanos) {
                sum += n;
            }
            return sum;
        }
    }

    /** S2C: the finished profiling window. */
    public record PerfReport(int ticks, int blocks, long totalNanos, List<PerfRow> rows)
            implements CustomPacketPayload {
        public static final Type<PerfReport> TYPE = newType("perf_report");
        /**
         * Rows are capped exactly as in FindResult, while blocks and totalNanos are sent
         * independently of how many rows fit.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, PerfReport> CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeVarInt(p.ticks);
                    buf.writeVarInt(p.blocks);
                    buf.writeVarLong(p.totalNanos);
                    buf.writeVarInt(Math.min(MAX_ROWS, p.rows.size()));
                    for (int i = 0; i < Math.min(MAX_ROWS, p.rows.size()); i++) {
                        PerfRow.CODEC.encode(buf, p.rows.get(i));
                    }
                },
                buf -> {
                    final int ticks = buf.readVarInt();
                    final int blocks = buf.readVarInt();
                    final long total = buf.readVarLong();
                    final int count = Math.min(MAX_ROWS, buf.readVarInt());
                    final PerfRow[] rows = new PerfRow[count];
                    for (int i = 0; i < count; i++) {
                        rows[i] = PerfRow.CODEC.decode(buf);
                    }
                    return new PerfReport(ticks, blocks, total, List.of(rows));
                });

        /** Mean time per profiled tick in microseconds ({@code nanos} is the summed total). */
        public double perTick(long nanos) {
            // Converts nanoseconds to microseconds and then averages per tick: 5,000,000 ns over
            // 100 ticks gives 50.0; the zero check returns 0.0 instead of the infinity or NaN that
            // double division by zero would produce.
            return ticks == 0 ? 0.0 : nanos / 1000.0 / ticks;
        }

        @Override
        public Type<PerfReport> type() {
            return TYPE;
        }
    }

    /** C2S: requests a teleport to a block position in the given dimension. */
    public record Teleport(ResourceLocation dimension, BlockPos pos) implements CustomPacketPayload {
        public static final Type<Teleport> TYPE = newType("teleport");
        /**
         * The dimension and position use FriendlyByteBuf's own read and write helpers, paired
         * one-to-one in the same order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Teleport> CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeResourceLocation(p.dimension);
                    buf.writeBlockPos(p.pos);
                },
                buf -> new Teleport(buf.readResourceLocation(), buf.readBlockPos()));

        @Override
        public Type<Teleport> type() {
            return TYPE;
        }
    }
}
