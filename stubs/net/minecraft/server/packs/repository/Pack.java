// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.server.packs.repository;

import com.google.gson.JsonObject;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A pack known to the repository: where it is, how to open it, its pack.mcmeta and selection rules. */
public class Pack {
    private static final Logger LOGGER = LoggerFactory.getLogger(Pack.class);

    /** The "pack" section of pack.mcmeta. */
    public static final MetadataSectionSerializer<Metadata> METADATA = new MetadataSectionSerializer<>() {
        @Override
        public String getMetadataSectionName() { return "pack"; }

        @Override
        public Metadata fromJson(JsonObject json) {
            // Reads the description only as a plain string, unlike Minecraft, which parses it as a
            // text component, so an object or array description throws here.
            String description = json.has("description") ? json.get("description").getAsString() : "";
            return new Metadata(Component.literal(description), json.get("pack_format").getAsInt());
        }
    };

    public final PackLocationInfo location;
    public final ResourcesSupplier resources;
    public final Metadata metadata;
    public final PackSelectionConfig selectionConfig;
    public final PackType type;

    public Pack(PackLocationInfo location, ResourcesSupplier resources, Metadata metadata, PackSelectionConfig selectionConfig, PackType type) {
        this.location = location;
        this.resources = resources;
        this.metadata = metadata;
        this.selectionConfig = selectionConfig;
        this.type = type;
    }

    /** Reads pack.mcmeta through openPrimary; null when it is missing or unreadable. */
    @Nullable
    public static Pack readMetaAndCreate(PackLocationInfo location, ResourcesSupplier resources, PackType type, PackSelectionConfig selectionConfig) {
        Metadata metadata;
        try (PackResources primary = resources.openPrimary(location)) {
            metadata = primary.getMetadataSection(METADATA);
        } catch (Exception e) {
            LOGGER.warn("Failed to read pack {} metadata", location.id(), e);
            return null;
        }
        if (metadata == null) {
            LOGGER.warn("Missing metadata in pack {}", location.id());
            return null;
        }
        return new Pack(location, resources, metadata, selectionConfig, type);
    }

    public PackResources open() { return resources.openFull(location, metadata); }

    /**
     * Holds only description and pack format, without the compatibility, requested features and
     * overlays that Minecraft's Pack.Metadata carries.
     */
    public record Metadata(Component description, int packFormat) {}

    public enum Position { TOP, BOTTOM }

    public interface ResourcesSupplier {
        PackResources openPrimary(PackLocationInfo location);

        PackResources openFull(PackLocationInfo location, Metadata metadata);
    }
}
