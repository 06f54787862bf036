/*
 * Round-trips an item stack through two storage mods, an Applied Energistics 2 one-kilobyte cell
 * and a Refined Storage in-memory storage with codec serialization, to check that count and data
 * components survive. Each method returns null when the stack comes back matching, or otherwise a
 * message describing the first mismatch found.
 */
package com.drarovo.chiseledblocks.client.playtest;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.StorageCells;
import appeng.api.storage.cells.StorageCell;
import appeng.core.definitions.AEItems;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.StorageImpl;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;
import com.refinedmods.refinedstorage.common.support.resource.ResourceCodecs;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.item.ItemStack;

final class StorageCompat {
    private StorageCompat() {
    }

    /**
     * Inserts into a fresh cell and persists it into the cell stack. It then opens a second
     * inventory on the same stack, so the count and extraction read what was persisted rather than
     * the first inventory's state. For a stack of 64, success needs stored 64, kept 64 and a
     * returned stack equal in item, count and components.
     */
    static String throughAe2(ItemStack original) {
        ItemStack cell = AEItems.ITEM_CELL_1K.stack();
        StorageCell storage = StorageCells.getCellInventory(cell, null);
        if (storage == null) {
            return "no AE2 cell inventory";
        }

        AEItemKey key = AEItemKey.of(original);
        long stored = storage.insert(key, original.getCount(), Actionable.MODULATE, IActionSource.empty());
        storage.persist();
        StorageCell reopened = StorageCells.getCellInventory(cell, null);
        long kept = reopened.getAvailableStacks().get(key);
        long taken = reopened.extract(key, original.getCount(), Actionable.MODULATE, IActionSource.empty());
        // Extraction happens before the count checks, so back holds whatever was actually taken.
        ItemStack back = key.toStack((int) taken);
        if (stored != original.getCount() || kept != original.getCount()) {
            return "AE2 stored " + stored + ", kept " + kept + " of " + original.getCount();
        }
        return ItemStack.matches(back, original) ? null
                : "AE2 gave back " + back.getComponentsPatch();
    }

    static String throughRefinedStorage(ItemStack original, HolderLookup.Provider registries) {
        // Inserts into a StorageImpl, then encodes its single entry to NBT with registry-aware ops
        // and parses it back, so the comparison covers the codec round trip rather than the
        // in-memory entry.
        StorageImpl storage = new StorageImpl();
        ItemResource resource = ItemResource.ofItemStack(original);
        long stored = storage.insert(resource, original.getCount(), Action.EXECUTE, Actor.EMPTY);
        ResourceAmount amount = storage.getAll().iterator().next();
        RegistryOps<Tag> ops = registries.createSerializationContext(NbtOps.INSTANCE);
        Tag saved = ResourceCodecs.AMOUNT_CODEC.encodeStart(ops, amount).getOrThrow();
        ResourceAmount loaded = ResourceCodecs.AMOUNT_CODEC.parse(ops, saved).getOrThrow();
        if (stored != original.getCount() || loaded.amount() != original.getCount()) {
            return "Refined Storage stored " + stored + ", loaded " + loaded.amount();
        }
        ItemStack back = ((ItemResource) loaded.resource()).toItemStack(loaded.amount());
        return ItemStack.matches(back, original) ? null
                : "Refined Storage gave back " + back.getComponentsPatch();
    }
}
