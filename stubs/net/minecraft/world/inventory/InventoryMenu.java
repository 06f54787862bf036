// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/**
 * The player's own inventory screen: slot 0 crafting result, 1-4 crafting grid, 5-8 armour,
 * 9-35 main inventory, 36-44 hotbar, 45 offhand (vanilla layout and pixel positions).
 */
public class InventoryMenu extends AbstractContainerMenu {
    public final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        this.owner = owner;
        addSlot(new Slot(new SimpleContainer(1), 0, 154, 28));
        SimpleContainer crafting = new SimpleContainer(4);
        for (int i = 0; i < 2; i++) for (int j = 0; j < 2; j++) addSlot(new Slot(crafting, j + i * 2, 98 + j * 18, 18 + i * 18));
        for (int i = 0; i < 4; i++) addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        for (int i = 0; i < 3; i++) for (int j = 0; j < 9; j++) addSlot(new Slot(inventory, j + (i + 1) * 9, 8 + j * 18, 84 + i * 18));
        for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i, 8 + i * 18, 142));
        addSlot(new Slot(inventory, 40, 77, 62));
    }
}
