// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;
import net.minecraft.ChatFormatting;

/** A colour (null: inherit the parent's) and format flags (bold, italic, ...). */
public final class Style {
    public static final Style EMPTY = new Style(null, Set.of());
    private final TextColor color;
    private final Set<ChatFormatting> formats;

    private Style(TextColor color, Set<ChatFormatting> formats) {
        this.color = color;
        this.formats = formats;
    }

    public TextColor getColor() { return color; }
    public Style withColor(TextColor c) { return new Style(c, formats); }
    public Style withColor(int rgb) { return withColor(TextColor.fromRgb(rgb)); }

    /** A colour replaces the colour, a format is added, RESET clears everything. */
    public Style applyFormat(ChatFormatting f) {
        if (f == ChatFormatting.RESET) return EMPTY;
        if (f.isColor()) return withColor(TextColor.fromLegacyFormat(f));
        EnumSet<ChatFormatting> more = EnumSet.of(f);
        more.addAll(formats);
        return new Style(color, Set.copyOf(more));
    }

    /** This style with the parent's colour when it has none, and both styles' formats. */
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        EnumSet<ChatFormatting> all = EnumSet.noneOf(ChatFormatting.class);
        all.addAll(formats);
        all.addAll(parent.formats);
        return new Style(color != null ? color : parent.color, Set.copyOf(all));
    }

    @Override
    public boolean equals(Object o) { return this == o || o instanceof Style s && Objects.equals(color, s.color) && formats.equals(s.formats); }

    @Override
    public int hashCode() { return Objects.hash(color, formats); }

    @Override
    public String toString() { return "Style{color=" + color + ", formats=" + formats + "}"; }
}
