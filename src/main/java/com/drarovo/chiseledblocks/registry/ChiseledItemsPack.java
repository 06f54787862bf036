/*
 * Builds an in-memory pack of generated JSON and registers it as a built-in pack whenever pack
 * finders are collected. For client resources it holds one item model per chiseled item, each
 * pointing at the shared chiseled_block parent model. For any other pack type it holds a single
 * item tag listing every chiseled item. The event handler builds the file map once per event, and
 * every pack instance the supplier opens shares that map and only reads it. Lookup, listing and
 * namespace queries answer only for the pack type the instance was built with.
 */
package com.drarovo.chiseledblocks.registry;

import com.drarovo.chiseledblocks.ChiseledBlocks;
import com.drarovo.chiseledblocks.item.ChiseledBlockItem;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.SharedConstants;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.AbstractPackResources;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.IoSupplier;
import net.neoforged.neoforge.event.AddPackFindersEvent;

import org.jetbrains.annotations.Nullable;

/**
 * A virtual {@link PackResources} that provides item models and item tag for every chiseled item
 * added via {@link ChiseledItems#all()}.
 */
public final class ChiseledItemsPack implements PackResources {
    private static final String ID = "chiseledblocks_chiseled_items";
    private final PackLocationInfo location;
    private final PackType type;
    /**
     * Keys are full resource paths, so an item key chiseledblocks:foo is stored as
     * chiseledblocks:models/item/foo.json.
     */
    private final Map<ResourceLocation, byte[]> files;
    /**
     * The pack.mcmeta content is built once in the constructor and served both as a root resource
     * and as parsed metadata.
     */
    private final byte[] meta;

    /**
     * Adds the built-in pack finder to the event.
     */
    public static void onAddPackFinders(AddPackFindersEvent event) {
        PackType type = event.getPackType();
        PackLocationInfo location = new PackLocationInfo(
                ID, Component.literal("Chiseled Blocks chiseled block items"), PackSource.BUILT_IN, Optional.empty());
        // Only CLIENT_RESOURCES gets models; every other pack type gets the tag file.
        Map<ResourceLocation, byte[]> files = type == PackType.CLIENT_RESOURCES ? models() : tags();
        Pack.ResourcesSupplier resources = new Pack.ResourcesSupplier() {
            @Override
            public PackResources openPrimary(PackLocationInfo info) {
                return new ChiseledItemsPack(info, type, files);
            }

            @Override
            public PackResources openFull(PackLocationInfo info, Pack.Metadata metadata) {
                return new ChiseledItemsPack(info, type, files);
            }
        };
        // The config marks the pack as required, places it at the bottom and fixes that position;
        // a null result means the pack could not be created and it is not added.
        Pack pack = Pack.readMetaAndCreate(
                location,
                resources,
                type,
                new PackSelectionConfig(true, Pack.Position.BOTTOM, true));
        if (pack != null) {
            event.addRepositorySource(consumer -> consumer.accept(pack));
        }
    }

    private static Map<ResourceLocation, byte[]> models() {
        Map<ResourceLocation, byte[]> files = new LinkedHashMap<>();
        // One shared byte array is reused for every model entry, since all models are identical.
        byte[] model = "{\"parent\":\"chiseledblocks:item/chiseled_block\"}".getBytes(StandardCharsets.UTF_8);
        for (ChiseledBlockItem item : ChiseledItems.all()) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            files.put(id.withPath(path -> "models/item/" + path + ".json"), model);
        }
        return files;
    }

    private static Map<ResourceLocation, byte[]> tags() {
        // With replace set to false, the tag merges with other definitions of it. For two items a
        // and b the result is
        // {"replace":false,"values":["chiseledblocks:chiseled_block","a","b"]}, with each registry
        // key quoted.
        StringBuilder values = new StringBuilder("{\"replace\":false,\"values\":[\"chiseledblocks:chiseled_block\"");
        for (ChiseledBlockItem item : ChiseledItems.all()) {
            values.append(",\"").append(BuiltInRegistries.ITEM.getKey(item)).append('"');
        }
        values.append("]}");
        Map<ResourceLocation, byte[]> files = new LinkedHashMap<>();
        files.put(
                ChiseledBlocks.id("tags/item/chiseled_blocks.json"),
                values.toString().getBytes(StandardCharsets.UTF_8));
        return files;
    }

    private ChiseledItemsPack(PackLocationInfo location, PackType type, Map<ResourceLocation, byte[]> files) {
        this.location = location;
        this.type = type;
        this.files = files;
        // pack_format comes from the running game version for this pack's type.
        this.meta =
                ("{\"pack\":{\"pack_format\":%d,\"description\":\"Chiseled Blocks chiseled block items\"}}"
                                .formatted(SharedConstants.getCurrentVersion().getPackVersion(type)))
                        .getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public @Nullable IoSupplier<InputStream> getRootResource(String... elements) {
        // Only a single-element pack.mcmeta path is served; any other root file, such as an icon,
        // returns null.
        if (elements.length == 1 && "pack.mcmeta".equals(elements[0])) {
            return () -> new ByteArrayInputStream(meta);
        }
        return null;
    }

    @Override
    public @Nullable IoSupplier<InputStream> getResource(PackType packType, ResourceLocation file) {
        // A different pack type or an unknown path gives null, which means the resource is absent.
        byte[] content = packType == this.type ? files.get(file) : null;
        return content == null ? null : () -> new ByteArrayInputStream(content);
    }

    @Override
    public void listResources(PackType packType, String namespace, String path, ResourceOutput output) {
        if (packType != this.type) {
            return;
        }
        // A trailing slash is added so a query for models/item matches models/item/foo.json but
        // not models/itemx/foo.json.
        String prefix = path.endsWith("/") ? path : path + "/";
        for (Map.Entry<ResourceLocation, byte[]> entry : files.entrySet()) {
            ResourceLocation file = entry.getKey();
            if (file.getNamespace().equals(namespace) && file.getPath().startsWith(prefix)) {
                byte[] content = entry.getValue();
                // Each supplier call opens a fresh stream over the same array, so it can be read
                // more than once.
                output.accept(file, () -> new ByteArrayInputStream(content));
            }
        }
    }

    @Override
    public Set<String> getNamespaces(PackType packType) {
        // An empty file map reports no namespaces at all.
        return packType == this.type && !files.isEmpty() ? Set.of("chiseledblocks") : Set.of();
    }

    @SuppressWarnings("unchecked")
    @Override
    public @Nullable <T> T getMetadataSection(MetadataSectionSerializer<T> deserializer) {
        // The metadata is parsed again from the stored bytes on every call.
        return AbstractPackResources.getMetadataFromStream(deserializer, new ByteArrayInputStream(meta));
    }

    @Override
    public PackLocationInfo location() {
        return location;
    }

    /**
     * Nothing needs releasing, because all content lives in memory.
     */
    @Override
    public void close() {}
}
