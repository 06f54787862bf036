// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.nbt;

import java.util.AbstractList;

/** ListTag and the typed array tags: read-only lists of tags (ListTag can also grow). */
public abstract class CollectionTag<T extends Tag> extends AbstractList<T> implements Tag {
    public abstract byte getElementType();
}
