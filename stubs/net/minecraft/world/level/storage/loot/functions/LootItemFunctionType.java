// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.MapCodec;

/** A registered loot function kind, read from loot table JSON with its codec. */
public record LootItemFunctionType<T extends LootItemFunction>(MapCodec<T> codec) {
}
