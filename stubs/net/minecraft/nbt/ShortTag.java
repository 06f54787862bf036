// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ShortTag extends NumericTag {
    private final short data;

    private ShortTag(short data) { this.data = data; }

    /**
     * This stub makes a new tag on every call, unlike Minecraft, which returns cached instances
     * for small values; equality still holds through NumericTag.equals.
     */
    public static ShortTag valueOf(short data) { return new ShortTag(data); }

    @Override public void write(DataOutput out) throws IOException { out.writeShort(data); }
    @Override public byte getId() { return TAG_SHORT; }
    @Override public ShortTag copy() { return this; }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "s"; }
}
