// Stand-in for Minecraft's GameTest server (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.gametest.framework;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Loads the mods on the dedicated-server dist, starts a server and runs every @GameTest of every
 * @GameTestHolder class, each in its own area of the overworld built from its template. Prints a
 * line per test and "N passed, N failed"; exits non-zero when a test fails.
 */
public final class GameTestServer {
    private static final int SPACING = 32;

    private GameTestServer() {}

    public static void main(String[] args) throws Exception {
        ModLoader.load(Dist.DEDICATED_SERVER);
        MinecraftServer server = MinecraftServer.start();
        ServerLevel level = server.overworld();
        List<Method> tests = new ArrayList<>();
        for (ModLoader.ScanEntry holder : ModLoader.annotated(GameTestHolder.class)) {
            for (Method method : Class.forName(holder.className()).getDeclaredMethods()) {
                if (method.isAnnotationPresent(GameTest.class) && Modifier.isStatic(method.getModifiers())) tests.add(method);
            }
        }
        tests.sort(Comparator.comparing((Method m) -> m.getDeclaringClass().getName()).thenComparing(Method::getName));
        int passed = 0;
        int failed = 0;
        for (int i = 0; i < tests.size(); i++) {
            Method method = tests.get(i);
            // Tests sit in one row 32 blocks apart along x, and each runs alone to its end before
            // the next is placed. The game's runner lays tests out in a grid and ticks a whole
            // batch of them together.
            BlockPos origin = new BlockPos(i * SPACING, 0, 0);
            Throwable failure = run(server, level, origin, method);
            String name = method.getDeclaringClass().getSimpleName().toLowerCase() + "." + method.getName().toLowerCase();
            if (failure == null) {
                passed++;
                System.out.println("PASS " + name);
            } else {
                failed++;
                System.out.println("FAIL " + name + ": " + failure);
            }
        }
        server.stopServer();
        System.out.println(passed + " passed, " + failed + " failed");
        System.exit(failed == 0 ? 0 : 1);
    }

    private static Throwable run(MinecraftServer server, ServerLevel level, BlockPos origin, Method method) throws IOException {
        GameTest test = method.getAnnotation(GameTest.class);
        Class<?> holder = method.getDeclaringClass();
        String namespace = holder.getAnnotation(GameTestHolder.class).value();
        PrefixGameTestTemplate prefix = holder.getAnnotation(PrefixGameTestTemplate.class);
        String template = test.template().isEmpty() ? method.getName().toLowerCase() : test.template();
        if (prefix == null || prefix.value()) template = holder.getSimpleName().toLowerCase() + "." + template;
        place(level, origin, ResourceLocation.fromNamespaceAndPath(namespace, template));
        GameTestHelper helper = new GameTestHelper(level, origin);
        helper.start(() -> {
            try {
                method.invoke(null, helper);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        // Each server tick here ticks only this one test's helper. The loop stops on success, on
        // failure or after timeoutTicks ticks.
        for (int tick = 0; !helper.isDone() && tick < test.timeoutTicks(); tick++) server.tickServer(helper::tick);
        if (helper.failure != null) return helper.failure;
        return helper.succeeded ? null : new GameTestAssertException("timed out after " + test.timeoutTicks() + " ticks");
    }

    /** Builds the test's area from its structure template, found where the game looks for it. */
    private static void place(ServerLevel level, BlockPos origin, ResourceLocation template) throws IOException {
        ResourceLocation file = template.withPath(p -> "structure/" + p + ".nbt");
        IoSupplier<InputStream> content = MultiPackResourceManager.builtIn(PackType.SERVER_DATA, file)
                .orElseThrow(() -> new IOException("Missing game test template data/" + file.getNamespace() + "/" + file.getPath()));
        try (InputStream in = content.get()) {
            CompoundTag tag = NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
            StructureTemplate structure = new StructureTemplate();
            structure.load(tag);
            structure.placeInWorld(level, origin);
        }
    }
}
