// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/** The sounds of a material: breaking, placing and hitting it, at a pitch. */
public class SoundType {
    private static final Map<String, SoundType> BY_NAME = new HashMap<>();
    public static final SoundType STONE = byName("stone");

    private final float pitch;
    private final SoundEvent breakSound, placeSound, hitSound;

    private SoundType(float pitch, String prefix) {
        this.pitch = pitch;
        this.breakSound = SoundEvents.register(prefix + ".break");
        this.placeSound = SoundEvents.register(prefix + ".place");
        this.hitSound = SoundEvents.register(prefix + ".hit");
    }

    /** The sound type the stand-in's block data names (its sounds are "block.<name>.*"; metal plays at pitch 1.5). */
    public static SoundType byName(String name) {
        return BY_NAME.computeIfAbsent(name, n -> new SoundType(n.equals("metal") ? 1.5F : 1.0F,
                "block." + (n.equals("amethyst") ? "amethyst_block" : n.equals("empty") ? "intentionally_empty" : n)));
    }

    public float getPitch() { return pitch; }
    public SoundEvent getBreakSound() { return breakSound; }
    public SoundEvent getPlaceSound() { return placeSound; }
    public SoundEvent getHitSound() { return hitSound; }
}
