// Stand-in for NeoForge's mod loader (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Loads the mods on the classpath as NeoForge does: reads each META-INF/neoforge.mods.toml, scans
 * the classes beside it for annotations without loading them, constructs each @Mod class with its
 * mod bus, registers the @EventBusSubscriber classes of the running dist, then fires registration
 * in vanilla order and the setup events.
 */
public final class ModLoader {
    /** A class of a mod's file carrying an annotation, with the annotation's values. */
    public record ScanEntry(String annotation, String className, Map<String, Object> values) {}

    public static Dist dist;
    public static final List<ScanEntry> SCAN = new ArrayList<>();
    /** Vanilla's order: data components, blocks, items, block entity types, loot functions, tabs; then the rest. */
    private static final List<ResourceKey<?>> ORDER = List.of(Registries.DATA_COMPONENT_TYPE, Registries.BLOCK,
            Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.LOOT_FUNCTION_TYPE, Registries.CREATIVE_MODE_TAB);
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);

    private ModLoader() {}

    /** Classes of the mods' files annotated with the given annotation type. */
    public static List<ScanEntry> annotated(Class<?> annotation) {
        String desc = "L" + annotation.getName().replace('.', '/') + ";";
        return SCAN.stream().filter(e -> e.annotation().equals(desc)).toList();
    }

    public static void load(Dist dist) {
        ModLoader.dist = dist;
        net.minecraft.world.level.block.Blocks.bootstrap();
        try {
            Class.forName(net.minecraft.world.item.Items.class.getName());
            var tomls = ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                URL toml = tomls.nextElement();
                String text;
                try (InputStream in = toml.openStream()) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                // Only the [[mods]] entries name mods; dependency entries name other mods.
                String mods = text.split("\\[\\[dependencies", 2)[0];
                // Each modId line before the first [[dependencies header becomes a mod, found by
                // this pattern rather than parsed as TOML as NeoForge does, so an id that is not
                // in double quotes is missed.
                for (Matcher m = MOD_ID.matcher(mods); m.find(); ) ModList.get().add(new ModContainer(m.group(1), BusBuilder.builder()
                        .classChecker(type -> {
                            if (!IModBusEvent.class.isAssignableFrom(type)) {
                                throw new IllegalArgumentException(type + " is not a mod-bus event");
                            }
                        }).build()));
                scan(toml);
            }
            for (ScanEntry entry : annotated(net.neoforged.fml.common.Mod.class)) {
                ModContainer container = ModList.get().mods.get((String) entry.values().get("value"));
                if (container != null && forDist(entry)) construct(Class.forName(entry.className()), container);
            }
            for (ScanEntry entry : annotated(net.neoforged.fml.common.EventBusSubscriber.class)) {
                if (forDist(entry)) subscribe(Class.forName(entry.className()));
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
        List<ResourceKey<?>> order = new ArrayList<>(ORDER);
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            if (!order.contains(registry.key())) order.add(registry.key());
        }
        for (ResourceKey<?> key : order) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(key.location());
            postModBus(() -> new RegisterEvent(registry.key(), registry));
        }
        for (var item : BuiltInRegistries.ITEM) {
            if (item instanceof net.minecraft.world.item.BlockItem blockItem) blockItem.registerBlocks(net.minecraft.world.item.Item.BY_BLOCK, item);
        }
        postModBus(FMLCommonSetupEvent::new);
        if (dist == Dist.CLIENT) ClientHooks.clientSetup();
        postModBus(RegisterPayloadHandlersEvent::new);
    }

    /** Posts a fresh event on every mod's bus. */
    public static void postModBus(Supplier<? extends Event> factory) {
        for (ModContainer mod : ModList.get().mods.values()) mod.eventBus.post(factory.get());
    }

    /** Hooks the client dist runs after common setup; the stand-in client sets them. */
    public static final class ClientHooks {
        /**
         * Defaults to doing nothing, so no client setup event fires unless a hook is set; NeoForge
         * itself posts FMLClientSetupEvent on the client after common setup.
         */
        public static Runnable setup = () -> {};

        static void clientSetup() { setup.run(); }
    }

    @SuppressWarnings("unchecked")
    private static boolean forDist(ScanEntry entry) {
        Object dists = entry.values().getOrDefault(entry.annotation().endsWith("/Mod;") ? "dist" : "value", null);
        return dists == null || ((List<String>) dists).contains(dist.name());
    }

    private static void construct(Class<?> modClass, ModContainer container) throws ReflectiveOperationException {
        // The first public constructor is taken whatever their count, and any parameter that is
        // not an IEventBus or Dist gets the container; NeoForge needs exactly one public
        // constructor and rejects argument types it does not supply.
        var constructor = modClass.getConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = constructor.getParameterTypes()[i];
            args[i] = type == IEventBus.class ? container.eventBus : type == Dist.class ? dist : container;
        }
        constructor.newInstance(args);
    }

    /** Each static @SubscribeEvent method goes on the bus its event belongs to. */
    @SuppressWarnings("unchecked")
    private static void subscribe(Class<?> subscriber) {
        for (Method method : subscriber.getDeclaredMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null || !Modifier.isStatic(method.getModifiers())) continue;
            Class<Event> type = (Class<Event>) method.getParameterTypes()[0];
            method.setAccessible(true);
            Consumer<Event> listener = event -> {
                try {
                    method.invoke(null, event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(method + " failed", e.getCause() != null ? e.getCause() : e);
                }
            };
            // The bus is picked by the event's type, and mod-bus listeners go on every mod's bus;
            // NeoForge 21.1 picks it from the annotation's bus value and uses only the subscribing
            // mod's bus.
            if (IModBusEvent.class.isAssignableFrom(type)) {
                for (ModContainer mod : ModList.get().mods.values()) {
                    mod.eventBus.addListener(annotation.priority(), annotation.receiveCanceled(), type, listener);
                }
            } else {
                NeoForge.EVENT_BUS.addListener(annotation.priority(), annotation.receiveCanceled(), type, listener);
            }
        }
    }

    /** Reads the annotations of every class in the folder or jar holding the toml. */
    private static void scan(URL toml) throws IOException {
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                for (JarEntry entry : jar.stream().toList()) {
                    if (entry.getName().endsWith(".class")) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            scanClass(in.readAllBytes());
                        }
                    }
                }
            }
            return;
        }
        Path root;
        try {
            root = Path.of(toml.toURI()).getParent().getParent();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                scanClass(Files.readAllBytes(file));
            }
        }
    }

    private static void scanClass(byte[] bytes) {
        ClassReader reader = new ClassReader(bytes);
        String className = reader.getClassName().replace('/', '.');
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                Map<String, Object> values = new HashMap<>();
                SCAN.add(new ScanEntry(descriptor, className, values));
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) { values.put(name, value); }

                    @Override
                    public void visitEnum(String name, String descriptor, String value) { values.put(name, value); }

                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        List<Object> list = new ArrayList<>();
                        values.put(name, list);
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String n, Object value) { list.add(value); }

                            @Override
                            public void visitEnum(String n, String descriptor, String value) { list.add(value); }
                        };
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
