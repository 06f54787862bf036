// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.server.packs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses must supply location() and getMetadataSection in this stub, unlike Minecraft, whose
 * abstract class stores the PackLocationInfo and reads pack.mcmeta through getRootResource itself.
 */
public abstract class AbstractPackResources implements PackResources {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractPackResources.class);

    /** Parses the JSON stream and decodes its section named by the serializer; null when absent or broken. */
    @Nullable
    public static <T> T getMetadataFromStream(MetadataSectionSerializer<T> deserializer, InputStream stream) {
        JsonObject root;
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            LOGGER.error("Couldn't load {} metadata", deserializer.getMetadataSectionName(), e);
            return null;
        }
        if (!root.has(deserializer.getMetadataSectionName())) return null;
        try {
            return deserializer.fromJson(root.getAsJsonObject(deserializer.getMetadataSectionName()));
        } catch (Exception e) {
            LOGGER.error("Couldn't load {} metadata", deserializer.getMetadataSectionName(), e);
            return null;
        }
    }
}
