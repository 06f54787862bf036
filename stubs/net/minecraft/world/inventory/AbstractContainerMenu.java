// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The slots a container screen shows, plus the stack carried on the cursor. */
public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public ItemStack getCarried() { return carried; }

    public void setCarried(ItemStack stack) { carried = stack; }

    /**
     * The plain pickup click on a slot (button 0 left, 1 right). The slot's stack, then the carried
     * stack, may take the click over; else left picks up, puts down (as much as fits) or swaps the
     * whole stack, right picks up half or puts down one.
     */
    public void clicked(int slotId, int button, Player player) {
        Slot slot = slots.get(slotId);
        ClickAction action = button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY;
        ItemStack inSlot = slot.getItem();
        if (inSlot.getItem().overrideOtherStackedOnMe(inSlot, carried, slot, action, player, SlotAccess.NULL)
                || carried.getItem().overrideStackedOnOther(carried, slot, action, player)) {
            return;
        }
        if (carried.isEmpty()) {
            if (inSlot.isEmpty() || !slot.mayPickup(player)) return;
            int count = action == ClickAction.PRIMARY ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
            carried = inSlot.copyWithCount(count);
            slot.set(inSlot.copyWithCount(inSlot.getCount() - count));
        } else if (!slot.mayPlace(carried)) {
            return;
        } else if (inSlot.isEmpty() || ItemStack.isSameItemSameComponents(inSlot, carried)) {
            int count = Math.min(action == ClickAction.PRIMARY ? carried.getCount() : 1, carried.getMaxStackSize() - inSlot.getCount());
            slot.set(carried.copyWithCount(inSlot.getCount() + count));
            carried = carried.copyWithCount(carried.getCount() - count);
        } else if (slot.mayPickup(player)) {
            slot.set(carried);
            carried = inSlot;
        }
    }
}
