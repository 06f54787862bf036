// Stand-in for Applied Energistics 2 (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package appeng.api.storage;

import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;
import appeng.items.storage.BasicStorageCell;
import appeng.me.cells.BasicCellInventory;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public final class StorageCells {
    private StorageCells() {
    }

    // The inventory read from a cell stack, or null when the stack is no storage cell.
    public static @Nullable StorageCell getCellInventory(ItemStack is, @Nullable ISaveProvider host) {
        return is.getItem() instanceof BasicStorageCell cell ? new BasicCellInventory(cell, is, host) : null;
    }
}
