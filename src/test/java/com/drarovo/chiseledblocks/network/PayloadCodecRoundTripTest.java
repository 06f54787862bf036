/*
 * Checks that each network payload listed in payloads() survives a trip through its stream codec.
 * The parameterized roundTrips test takes a display name, a codec and a sample payload from the
 * provider. It encodes the payload into a fresh registry-aware buffer, decodes it back and
 * requires every byte to be consumed. Equality goes through deepEquals, which recurses through
 * records and lists so that array components, whose own equals compares identity, are compared by
 * content. The samples include negative coordinates, a value of 70000 and an empty list.
 */
package com.drarovo.chiseledblocks.network;

import static org.junit.jupiter.api.Assertions.*;

import com.drarovo.chiseledblocks.core.edit.Symmetry;
import com.drarovo.chiseledblocks.core.voxel.Face;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import io.netty.buffer.Unpooled;
import java.lang.reflect.RecordComponent;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/** Every payload record with a stream codec: decode(encode(p)) equals p, field by field (arrays by content). */
class PayloadCodecRoundTripTest {
    /**
     * Negative x and y, so the codecs must carry signs; shared by several payloads.
     */
    static final BlockPos POS = new BlockPos(-1234, -64, 987);
    /**
     * An id in the default namespace, reused by the admin payloads.
     */
    static final ResourceLocation NETHER = ResourceLocation.withDefaultNamespace("the_nether");

    static Stream<Arguments> payloads() {
        int[] voxels = new int[PixelGrid.VOLUME];
        // Every fifth index is 0 and the rest cycle through 1..3: i=0 gives 0, i=1 gives 2, i=2
        // gives 3, i=3 gives 1, i=5 gives 0.
        for (int i = 0; i < voxels.length; i++) voxels[i] = i % 5 == 0 ? 0 : 1 + i % 3;
        return Stream.of(
                of(ChiselPayload.CODEC, new ChiselPayload(POS, 4095, Face.EAST)),
                of(CyclePayload.CODEC, new CyclePayload(true)),
                of(GridDeltaPayload.CODEC, new GridDeltaPayload(POS, new int[] {0, 17, 4095}, new int[] {5, 0, 70000}, 0xCAFEBABE)),
                of(GridFullPayload.CODEC, GridFullPayload.of(POS, PixelGrid.of(voxels))),
                of(PlaceShapePayload.CODEC, new PlaceShapePayload(2, 0, 5, 15, -3, 7, 20, 1)),
                of(ResyncPayload.CODEC, new ResyncPayload(POS)),
                of(SymmetryPayload.CODEC, new SymmetryPayload(Symmetry.XZ)),
                of(ToolOptionPayload.CODEC, new ToolOptionPayload(ToolOptionPayload.Option.SAW_THICKNESS, -300)),
                of(UndoPayload.CODEC, new UndoPayload(true)),
                of(AdminPayloads.Open.CODEC, new AdminPayloads.Open(false, true)),
                of(AdminPayloads.RequestOpen.CODEC, new AdminPayloads.RequestOpen()),
                of(AdminPayloads.FindRequest.CODEC, new AdminPayloads.FindRequest(1, 2, 8, -30, 41, "minecraft:stone")),
                of(AdminPayloads.FindResult.CODEC, new AdminPayloads.FindResult(1, NETHER, true, 1500, 9, List.of(
                        new AdminPayloads.Hit(POS, 3.5f, 1234, List.of(ResourceLocation.withDefaultNamespace("stone"),
                                ResourceLocation.fromNamespaceAndPath("other", "thing"))),
                        new AdminPayloads.Hit(BlockPos.ZERO, 0f, 0, List.of())))),
                of(AdminPayloads.MapRequest.CODEC, new AdminPayloads.MapRequest(4)),
                of(AdminPayloads.MapResult.CODEC, new AdminPayloads.MapResult(-7, 12, 1,
                        new boolean[] {true, false, true, true, false, false, true, false, true},
                        new int[] {0, 1, 2, 300, 0, 0, 70000, 0, 5})),
                of(AdminPayloads.PerfRequest.CODEC, new AdminPayloads.PerfRequest(30)),
                of(AdminPayloads.PerfState.CODEC, new AdminPayloads.PerfState(true, 600, 412, false)),
                of(AdminPayloads.PerfReport.CODEC, new AdminPayloads.PerfReport(100, 3, 123_456_789_012L, List.of(
                        new AdminPayloads.PerfRow(NETHER, POS, new long[] {1, 5_000_000_000L}, new long[] {3, 4})))),
                of(AdminPayloads.Teleport.CODEC, new AdminPayloads.Teleport(NETHER, POS)));
    }

    /**
     * Wraps one case as (simple class name, codec, payload), so AdminPayloads.Open shows as "Open"
     * through {0} in the test name. The shared P ties codec and payload to one type at compile
     * time.
     */
    static <P> Arguments of(StreamCodec<RegistryFriendlyByteBuf, P> codec, P payload) {
        return Arguments.of(payload.getClass().getSimpleName(), codec, payload);
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("payloads")
    <P> void roundTrips(String name, StreamCodec<RegistryFriendlyByteBuf, P> codec, P payload) {
        // A new unpooled buffer per case, wrapped with a registry access built from the built-in
        // root registry, which RegistryFriendlyByteBuf takes for registry-based codecs.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(),
                RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY));
        codec.encode(buf, payload);
        P decoded = codec.decode(buf);
        // Leftover bytes mean decode read less than encode wrote, a mismatch that the equality
        // check alone could miss.
        assertEquals(0, buf.readableBytes(), "bytes left unread");
        // The message supplier runs only when the assertion fails.
        assertTrue(deepEquals(payload, decoded), () -> payload + " decoded as " + decoded);
    }

    /** Records compared component by component, lists element by element, arrays by content. */
    static boolean deepEquals(Object a, Object b) {
        // Lists come before the class check because List.of and a decoded list can be different
        // List classes with equal content.
        if (a instanceof List<?> la && b instanceof List<?> lb) {
            if (la.size() != lb.size()) return false;
            for (int i = 0; i < la.size(); i++) if (!deepEquals(la.get(i), lb.get(i))) return false;
            return true;
        }
        // Past this line both values are non-null and of the same class; otherwise the result is
        // true only for two nulls or the same reference.
        if (a == null || b == null || a.getClass() != b.getClass()) return a == b;
        // Each component is read through its accessor on both sides and compared recursively, so
        // records, lists and arrays nested inside a payload are compared deeply.
        if (a.getClass().isRecord()) {
            for (RecordComponent c : a.getClass().getRecordComponents()) {
                try {
                    if (!deepEquals(c.getAccessor().invoke(a), c.getAccessor().invoke(b))) return false;
                } catch (ReflectiveOperationException e) {
                    // An accessor failure becomes a test failure rather than a silent mismatch.
                    throw new AssertionError(e);
                }
            }
            return true;
        }
        // Wrapping each array in a one-element Object[] lets Arrays.deepEquals compare any array
        // type by content, primitive ones included: new int[] {1, 2} matches another new int[] {1,
        // 2}.
        if (a.getClass().isArray()) return Arrays.deepEquals(new Object[] {a}, new Object[] {b});
        // Remaining values, such as BlockPos, ResourceLocation, enums and boxed numbers, use their
        // own equals.
        return Objects.equals(a, b);
    }
}
