// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;

/** An RGB text colour, named when it is one of the legacy colours. */
public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor fromRgb(int rgb) { return new TextColor(rgb, null); }
    public static TextColor fromLegacyFormat(ChatFormatting f) { return new TextColor(f.getColor(), f.getName()); }
    public int getValue() { return value; }

    @Override public boolean equals(Object o) { return o instanceof TextColor t && t.value == value && Objects.equals(name, t.name); }
    @Override public int hashCode() { return value * 31 + Objects.hashCode(name); }
    @Override public String toString() { return name != null ? name : String.format("#%06X", value); }
}
