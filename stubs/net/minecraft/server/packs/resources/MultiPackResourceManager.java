// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.server.packs.resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.neoforged.fml.ModList;

/**
 * The resources of one pack type, the first match winning: the game's and the mods' own files
 * (which the stand-in finds on the classpath), then the packs added by mods, in the order given.
 */
public class MultiPackResourceManager {
    private final PackType type;
    private final List<PackResources> packs;

    public MultiPackResourceManager(PackType type, List<PackResources> packs) {
        this.type = type;
        this.packs = packs;
    }

    /** A file such as ns:models/item/name.json (under assets/ or data/). */
    public Optional<IoSupplier<InputStream>> getResource(ResourceLocation file) {
        Optional<IoSupplier<InputStream>> builtIn = builtIn(type, file);
        if (builtIn.isPresent()) return builtIn;
        for (PackResources pack : packs) {
            IoSupplier<InputStream> found = pack.getResource(type, file);
            if (found != null) return Optional.of(found);
        }
        return Optional.empty();
    }

    /** The game's or a mod's own file of the pack type, found on the classpath. */
    public static Optional<IoSupplier<InputStream>> builtIn(PackType type, ResourceLocation file) {
        URL url = MultiPackResourceManager.class.getClassLoader()
                .getResource(type.getDirectory() + "/" + file.getNamespace() + "/" + file.getPath());
        return url == null ? Optional.empty() : Optional.of(url::openStream);
    }

    /** The file's content as a JSON object. */
    public static JsonObject readJson(IoSupplier<InputStream> content) {
        try (Reader reader = new InputStreamReader(content.get(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The game's namespace, each loaded mod's and each pack's. */
    public Set<String> getNamespaces() {
        Set<String> namespaces = new LinkedHashSet<>(List.of("minecraft"));
        namespaces.addAll(ModList.get().mods.keySet());
        for (PackResources pack : packs) namespaces.addAll(pack.getNamespaces(type));
        return namespaces;
    }
}
