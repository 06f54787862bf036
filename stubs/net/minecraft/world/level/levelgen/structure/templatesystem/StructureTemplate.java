// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/** A box of blocks copied out of a level, saved in vanilla's structure NBT layout. */
public class StructureTemplate {
    private final List<BlockInfo> blocks = new ArrayList<>();
    private Vec3i size = new Vec3i(0, 0, 0);

    public record BlockInfo(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {}

    public Vec3i getSize() { return size; }

    /** Copies every block of the box (except toIgnore) with its block entity data; entities are not copied. */
    public void fillFromWorld(Level level, BlockPos origin, Vec3i size, boolean withEntities, @Nullable Block toIgnore) {
        // Minecraft skips the capture, keeping the old size and blocks, when any side of size is
        // below 1; here size is stored and blocks cleared anyway.
        this.size = size;
        blocks.clear();
        for (int x = 0; x < size.getX(); x++) {
            for (int y = 0; y < size.getY(); y++) {
                for (int z = 0; z < size.getZ(); z++) {
                    BlockState state = level.getBlockState(origin.offset(x, y, z));
                    if (toIgnore != null && state.is(toIgnore)) continue;
                    BlockEntity be = level.getBlockEntity(origin.offset(x, y, z));
                    blocks.add(new BlockInfo(new BlockPos(x, y, z), state, be == null ? null : be.saveWithId(level.registryAccess())));
                }
            }
        }
    }

    /** Reads vanilla's structure layout: size, palette and blocks (block entity data included). */
    public void load(CompoundTag tag) {
        // Only a single "palette" list is read; Minecraft also accepts a "palettes" list and loads
        // the "entities" list, which this stub ignores.
        ListTag sizeList = tag.getList("size", 3);
        size = new Vec3i(sizeList.getInt(0), sizeList.getInt(1), sizeList.getInt(2));
        ListTag paletteList = tag.getList("palette", 10);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteList.size(); i++) palette.add(NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), paletteList.getCompound(i)));
        blocks.clear();
        ListTag blockList = tag.getList("blocks", 10);
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag entry = blockList.getCompound(i);
            ListTag pos = entry.getList("pos", 3);
            blocks.add(new BlockInfo(new BlockPos(pos.getInt(0), pos.getInt(1), pos.getInt(2)), palette.get(entry.getInt("state")),
                    entry.contains("nbt") ? entry.getCompound("nbt") : null));
        }
    }

    /** Sets every block of the template at origin, loading its block entity data. */
    public void placeInWorld(Level level, BlockPos origin) {
        // Unlike Minecraft's placeInWorld, there are no place settings: no rotation, mirror,
        // processors or bounding-box clipping, and every block is set with flag 3.
        for (BlockInfo info : blocks) {
            BlockPos pos = origin.offset(info.pos());
            level.setBlock(pos, info.state(), 3);
            BlockEntity be = level.getBlockEntity(pos);
            if (be != null && info.nbt() != null) be.loadWithComponents(info.nbt(), level.registryAccess());
        }
    }

    public CompoundTag save(CompoundTag tag) {
        List<BlockState> palette = new ArrayList<>();
        ListTag blockList = new ListTag();
        for (BlockInfo info : blocks) {
            int index = palette.indexOf(info.state());
            if (index < 0) {
                index = palette.size();
                palette.add(info.state());
            }
            CompoundTag entry = new CompoundTag();
            entry.put("pos", ints(info.pos().getX(), info.pos().getY(), info.pos().getZ()));
            entry.putInt("state", index);
            if (info.nbt() != null) entry.put("nbt", info.nbt());
            blockList.add(entry);
        }
        ListTag paletteList = new ListTag();
        for (BlockState state : palette) paletteList.add(NbtUtils.writeBlockState(state));
        tag.put("palette", paletteList);
        tag.put("blocks", blockList);
        tag.put("entities", new ListTag());
        tag.put("size", ints(size.getX(), size.getY(), size.getZ()));
        tag.putInt("DataVersion", 3955);
        return tag;
    }

    private static ListTag ints(int... values) {
        ListTag list = new ListTag();
        for (int v : values) list.add(IntTag.valueOf(v));
        return list;
    }
}
