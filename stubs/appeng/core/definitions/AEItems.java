// Stand-in for Applied Energistics 2 (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package appeng.core.definitions;

import appeng.items.storage.BasicStorageCell;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class AEItems {
    public static final ItemDefinition<BasicStorageCell> ITEM_CELL_1K = new ItemDefinition<>(
            ResourceLocation.fromNamespaceAndPath("ae2", "item_storage_cell_1k"),
            new BasicStorageCell(new Item.Properties(), 1));

    private AEItems() {
    }
}
