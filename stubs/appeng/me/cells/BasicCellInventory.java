// Stand-in for Applied Energistics 2 (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package appeng.me.cells;

import appeng.api.config.Actionable;
import appeng.api.ids.AEComponents;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;
import appeng.items.storage.BasicStorageCell;
import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

// The contents of a BasicStorageCell stack, read from and written to its STORAGE_CELL_INV component.
public final class BasicCellInventory implements StorageCell {
    private static final int MAX_TYPES = 63;
    private static final int ITEMS_PER_BYTE = 8;

    private final BasicStorageCell cell;
    private final ItemStack stack;
    private final @Nullable ISaveProvider container;
    private final Object2LongLinkedOpenHashMap<AEItemKey> stored = new Object2LongLinkedOpenHashMap<>();
    private long storedCount;

    public BasicCellInventory(BasicStorageCell cell, ItemStack stack, @Nullable ISaveProvider container) {
        this.cell = cell;
        this.stack = stack;
        this.container = container;
        List<GenericStack> saved = stack.get(AEComponents.STORAGE_CELL_INV);
        if (saved != null) {
            for (GenericStack s : saved) {
                stored.addTo(s.what(), s.amount());
                storedCount += s.amount();
            }
        }
    }

    /**
     * Any key is accepted up to the type and byte limits. The real AE2 cell inventory also applies
     * the cell's partition list and installed upgrades, which this stub ignores.
     */
    @Override
    public long insert(AEItemKey what, long amount, Actionable mode, IActionSource source) {
        if (what == null || amount <= 0) {
            return 0;
        }
        boolean newType = !stored.containsKey(what);
        int types = stored.size() + (newType ? 1 : 0);
        if (types > MAX_TYPES) {
            return 0;
        }
        long free = (long) (cell.totalBytes - types * cell.bytesPerType) * ITEMS_PER_BYTE - storedCount;
        long moved = Math.max(0, Math.min(amount, free));
        if (moved > 0 && mode == Actionable.MODULATE) {
            stored.addTo(what, moved);
            storedCount += moved;
            saveChanges();
        }
        return moved;
    }

    @Override
    public long extract(AEItemKey what, long amount, Actionable mode, IActionSource source) {
        long have = stored.getLong(what);
        long moved = Math.max(0, Math.min(amount, have));
        if (moved > 0 && mode == Actionable.MODULATE) {
            if (moved == have) {
                stored.removeLong(what);
            } else {
                stored.put(what, have - moved);
            }
            storedCount -= moved;
            saveChanges();
        }
        return moved;
    }

    @Override
    public KeyCounter getAvailableStacks() {
        KeyCounter counter = new KeyCounter();
        stored.forEach(counter::add);
        return counter;
    }

    @Override
    public void persist() {
        if (stored.isEmpty()) {
            stack.remove(AEComponents.STORAGE_CELL_INV);
            return;
        }
        List<GenericStack> list = new ArrayList<>();
        stored.forEach((k, v) -> list.add(new GenericStack(k, v)));
        stack.set(AEComponents.STORAGE_CELL_INV, List.copyOf(list));
    }

    // Without a holder the cell writes itself at once, as a loose cell stack has nobody to save it.
    private void saveChanges() {
        if (container != null) {
            container.saveChanges();
        } else {
            persist();
        }
    }
}
