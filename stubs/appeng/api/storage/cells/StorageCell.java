// Stand-in for Applied Energistics 2 (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package appeng.api.storage.cells;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.KeyCounter;

// The inventory of one storage cell stack. insert and extract return the amount moved.
public interface StorageCell {
    long insert(AEItemKey what, long amount, Actionable mode, IActionSource source);

    long extract(AEItemKey what, long amount, Actionable mode, IActionSource source);

    KeyCounter getAvailableStacks();

    // Writes the contents into the cell stack.
    void persist();
}
