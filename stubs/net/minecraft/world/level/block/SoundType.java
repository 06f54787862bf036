// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/** The sounds of a material: breaking, placing and hitting it, at a pitch. */
public class SoundType {
    public static final SoundType STONE = new SoundType(1.0F, "block.stone");
    public static final SoundType WOOD = new SoundType(1.0F, "block.wood");
    public static final SoundType GRAVEL = new SoundType(1.0F, "block.gravel");
    public static final SoundType GLASS = new SoundType(1.0F, "block.glass");
    public static final SoundType METAL = new SoundType(1.5F, "block.metal");
    public static final SoundType AMETHYST = new SoundType(1.0F, "block.amethyst_block");

    private final float pitch;
    private final SoundEvent breakSound, placeSound, hitSound;

    private SoundType(float pitch, String prefix) {
        this.pitch = pitch;
        this.breakSound = SoundEvents.register(prefix + ".break");
        this.placeSound = SoundEvents.register(prefix + ".place");
        this.hitSound = SoundEvents.register(prefix + ".hit");
    }

    public float getPitch() { return pitch; }
    public SoundEvent getBreakSound() { return breakSound; }
    public SoundEvent getPlaceSound() { return placeSound; }
    public SoundEvent getHitSound() { return hitSound; }
}
