// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) { this.data = data; }

    /**
     * Makes a new tag on each call, even for 0.0, for which the game returns a shared ZERO tag.
     */
    public static DoubleTag valueOf(double data) { return new DoubleTag(data); }

    @Override public void write(DataOutput out) throws IOException { out.writeDouble(data); }
    @Override public byte getId() { return TAG_DOUBLE; }
    @Override public DoubleTag copy() { return this; }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "d"; }
}
