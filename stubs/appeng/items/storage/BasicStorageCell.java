// Stand-in for Applied Energistics 2 (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package appeng.items.storage;

import net.minecraft.world.item.Item;

// An item storage cell of a size in kilobytes: each stored type takes kilobytes * 8 bytes, each byte holds 8 items.
public class BasicStorageCell extends Item {
    public final int totalBytes;
    public final int bytesPerType;

    public BasicStorageCell(Item.Properties properties, int kilobytes) {
        super(properties.stacksTo(1));
        totalBytes = kilobytes * 1024;
        bytesPerType = kilobytes * 8;
    }
}
