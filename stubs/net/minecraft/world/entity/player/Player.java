// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

/** A player: hands are the inventory's selected slot and offhand slot. ServerPlayer and LocalPlayer extend it. */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory, true, this);

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    public GameProfile getGameProfile() { return gameProfile; }

    public Inventory getInventory() { return inventory; }

    /** A player's tick ticks what it carries, then touches the item entities beside it (its box grown 1 sideways, 0.5 up and down). */
    @Override
    public void tick() {
        super.tick();
        inventory.tick();
        for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1.0, 0.5, 1.0))) item.playerTouch(this);
    }

    public Abilities getAbilities() { return abilities; }

    public void onUpdateAbilities() {}

    public boolean mayBuild() { return abilities.mayBuild; }

    /** Operator level check; the server player answers from the op list. */
    public boolean hasPermissions(int level) { return false; }

    public boolean canUseGameMasterBlocks() { return abilities.instabuild && hasPermissions(2); }

    public boolean blockActionRestricted(Level level, BlockPos pos, GameType gameMode) {
        if (gameMode == GameType.SPECTATOR) return true;
        return gameMode == GameType.ADVENTURE && !mayBuild();
    }

    /** Reach: 4.5 blocks, half a block more in creative. */
    public double blockInteractionRange() { return abilities.instabuild ? 5.0 : 4.5; }

    public boolean canInteractWithBlock(BlockPos pos, double buffer) {
        double reach = blockInteractionRange() + buffer;
        return new AABB(pos).distanceToSqr(getEyePosition()) < reach * reach;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> super.getItemBySlot(slot);
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> super.setItemSlot(slot, stack);
        }
    }

    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state);
    }

    public float getDestroySpeed(BlockState state) {
        return getMainHandItem().getDestroySpeed(state);
    }

    /** Throws the stack into the level in front of the player; returns the item entity (null for an empty stack). */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity entity = new ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack);
        entity.setDefaultPickUpDelay();
        if (!level().isClientSide) level().addFreshEntity(entity);
        return entity;
    }

    /** A chat or action bar message to this player; the server player sends it. */
    public void displayClientMessage(Component message, boolean actionBar) {}
}
