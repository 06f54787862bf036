// Stand-in for Refined Storage 2 (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package com.refinedmods.refinedstorage.common.support.resource;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;

// How resources are saved: an item as its id and component patch, an amount as its resource and count.
public final class ResourceCodecs {
    public static final Codec<ItemResource> ITEM_CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(ItemResource::item),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY)
                    .forGetter(ItemResource::components)
    ).apply(i, ItemResource::new));
    // Items are the only resources here; any other key fails to encode.
    public static final Codec<ResourceKey> RESOURCE_CODEC = ITEM_CODEC.flatComapMap(r -> r,
            r -> r instanceof ItemResource item ? DataResult.success(item)
                    : DataResult.error(() -> "Not an item resource: " + r));
    public static final Codec<ResourceAmount> AMOUNT_CODEC = RecordCodecBuilder.create(i -> i.group(
            RESOURCE_CODEC.fieldOf("resource").forGetter(ResourceAmount::resource),
            Codec.LONG.fieldOf("amount").forGetter(ResourceAmount::amount)
    ).apply(i, ResourceAmount::new));

    private ResourceCodecs() {
    }
}
