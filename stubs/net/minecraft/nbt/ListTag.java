// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** A list of tags that all have one type (set by the first element). */
public class ListTag extends CollectionTag<Tag> {
    /**
     * set and remove are not overridden, so AbstractList's versions throw
     * UnsupportedOperationException; the game's ListTag supports both.
     */
    private final List<Tag> list;
    private byte type;

    public ListTag() { this(new ArrayList<>(), TAG_END); }

    public ListTag(List<Tag> list, byte type) {
        this.list = list;
        this.type = type;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    @Override public byte getId() { return TAG_LIST; }
    @Override public byte getElementType() { return type; }
    @Override public int size() { return list.size(); }
    @Override public Tag get(int i) { return list.get(i); }

    @Override
    public void add(int i, Tag tag) {
        // Throws IllegalArgumentException where the game's ListTag throws
        // UnsupportedOperationException.
        if (!addTag(i, tag)) throw new IllegalArgumentException("Trying to add tag of type " + tag.getId() + " to list of " + type);
    }

    /** False when the tag's type differs from the list's. */
    public boolean addTag(int i, Tag tag) {
        if (tag.getId() == TAG_END || !list.isEmpty() && type != tag.getId()) return false;
        type = tag.getId();
        list.add(i, tag);
        return true;
    }

    public int getInt(int i) { return i >= 0 && i < size() && get(i) instanceof IntTag t ? t.getAsInt() : 0; }
    public CompoundTag getCompound(int i) { return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }

    @Override
    public ListTag copy() {
        List<Tag> copy = new ArrayList<>(list.size());
        for (Tag t : list) copy.add(t.copy());
        return new ListTag(copy, type);
    }

    @Override
    public boolean equals(Object o) { return this == o || o instanceof ListTag l && list.equals(l.list); }

    @Override
    public int hashCode() { return list.hashCode(); }

    @Override
    public String toString() { return list.stream().map(Tag::toString).collect(Collectors.joining(",", "[", "]")); }
}
