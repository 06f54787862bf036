// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.stream.StreamSupport;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctionType;

/**
 * A loot table as data packs write it (data/<ns>/loot_table/<path>.json, read from the classpath):
 * each pool rolls its rolls (a number or {min, max}) times, each roll picks one entry by weight
 * ("minecraft:item" or "minecraft:empty"), whose stack runs through the entry's, the pool's and the
 * table's functions. Functions: "minecraft:copy_components" (from the block entity), any other id
 * through the loot function registry, its codec read over NBT. Conditions are not read.
 */
public final class LootTable {
    private static final Map<ResourceLocation, Optional<LootTable>> LOADED = new ConcurrentHashMap<>();

    private record Entry(Item item, int weight, List<BiFunction<ItemStack, LootContext, ItemStack>> functions) {}

    private record Pool(float minRolls, float maxRolls, List<Entry> entries) {}

    private final List<Pool> pools = new ArrayList<>();

    private LootTable(JsonObject json) {
        List<BiFunction<ItemStack, LootContext, ItemStack>> tableFunctions = functions(json);
        for (JsonElement p : array(json, "pools")) {
            JsonObject pool = p.getAsJsonObject();
            List<BiFunction<ItemStack, LootContext, ItemStack>> poolFunctions = functions(pool);
            List<Entry> entries = new ArrayList<>();
            for (JsonElement e : array(pool, "entries")) {
                JsonObject entry = e.getAsJsonObject();
                String type = entry.get("type").getAsString();
                Item item = switch (type) {
                    case "minecraft:item", "item" -> BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString()));
                    case "minecraft:empty", "empty" -> null;
                    // Minecraft also has tag, loot_table, dynamic, alternatives, group and
                    // sequence entries; this stub throws on them.
                    default -> throw new IllegalArgumentException("Unsupported loot entry type " + type);
                };
                List<BiFunction<ItemStack, LootContext, ItemStack>> all = functions(entry);
                all.addAll(poolFunctions);
                all.addAll(tableFunctions);
                // Quality is not read, so luck never changes an entry's weight as it does in
                // Minecraft.
                entries.add(new Entry(item, entry.has("weight") ? entry.get("weight").getAsInt() : 1, all));
            }
            JsonElement rolls = pool.get("rolls");
            float min = rolls.isJsonObject() ? rolls.getAsJsonObject().get("min").getAsFloat() : rolls.getAsFloat();
            // bonus_rolls is not read; Minecraft adds it, times the context's luck, to the rolls.
            float max = rolls.isJsonObject() ? rolls.getAsJsonObject().get("max").getAsFloat() : min;
            pools.add(new Pool(min, max, entries));
        }
    }

    /** The table with that id, empty when no data file holds it. */
    public static Optional<LootTable> get(ResourceLocation id) {
        // Tables are cached per id for the life of the process, missing ids included; Minecraft
        // rebuilds them on each data pack reload and hands back LootTable.EMPTY for a missing id.
        return LOADED.computeIfAbsent(id, key -> MultiPackResourceManager.builtIn(PackType.SERVER_DATA, key.withPath(p -> "loot_table/" + p + ".json"))
                .map(content -> new LootTable(MultiPackResourceManager.readJson(content))));
    }

    public List<ItemStack> getRandomItems(LootContext context) {
        List<ItemStack> out = new ArrayList<>();
        RandomSource random = context.getRandom();
        for (Pool pool : pools) {
            // Minecraft picks a whole number uniformly from min to max inclusive; rounding a float
            // makes the ends half as likely, e.g. min 1, max 3 gives 1 for draws below 0.25, 3
            // from 0.75 up, and 2 otherwise.
            int rolls = Math.round(pool.minRolls + random.nextFloat() * (pool.maxRolls - pool.minRolls));
            int total = pool.entries.stream().mapToInt(Entry::weight).sum();
            for (int i = 0; i < rolls && total > 0; i++) {
                int pick = (int) (random.nextFloat() * total);
                for (Entry entry : pool.entries) {
                    if ((pick -= entry.weight) >= 0) continue;
                    if (entry.item != null) {
                        ItemStack stack = new ItemStack(entry.item);
                        for (var function : entry.functions) stack = function.apply(stack, context);
                        // Minecraft splits a stack above its item's max stack size into several
                        // stacks; here it is added whole.
                        if (!stack.isEmpty()) out.add(stack);
                    }
                    break;
                }
            }
        }
        return out;
    }

    private static Iterable<JsonElement> array(JsonObject json, String key) {
        return json.has(key) ? json.getAsJsonArray(key) : List.of();
    }

    private static List<BiFunction<ItemStack, LootContext, ItemStack>> functions(JsonObject json) {
        List<BiFunction<ItemStack, LootContext, ItemStack>> out = new ArrayList<>();
        for (JsonElement f : array(json, "functions")) {
            JsonObject function = f.getAsJsonObject();
            ResourceLocation id = ResourceLocation.parse(function.get("function").getAsString());
            if (id.equals(ResourceLocation.withDefaultNamespace("copy_components"))) {
                out.add(copyComponents(function));
                continue;
            }
            LootItemFunctionType<?> type = BuiltInRegistries.LOOT_FUNCTION_TYPE.get(id);
            if (type == null) throw new IllegalArgumentException("Unknown loot function " + id);
            out.add(type.codec().decode(NbtOps.INSTANCE, NbtOps.INSTANCE.getMap(nbt(function)).getOrThrow()).getOrThrow());
        }
        return out;
    }

    /** Copies the listed components (all but the excluded ones without a list) of the block entity onto the stack. */
    private static BiFunction<ItemStack, LootContext, ItemStack> copyComponents(JsonObject json) {
        if (!"block_entity".equals(json.get("source").getAsString())) throw new IllegalArgumentException("Unsupported copy_components source " + json.get("source"));
        List<DataComponentType<?>> include = json.has("include") ? types(json, "include") : null;
        List<DataComponentType<?>> exclude = types(json, "exclude");
        return (stack, context) -> {
            if (context.getBlockEntity() == null) return stack;
            DataComponentMap from = context.getBlockEntity().collectComponents();
            for (DataComponentType<?> type : include != null ? include : from.keySet()) {
                if (!exclude.contains(type)) copy(type, from, stack);
            }
            return stack;
        };
    }

    private static List<DataComponentType<?>> types(JsonObject json, String key) {
        return StreamSupport.stream(array(json, key).spliterator(), false)
                .<DataComponentType<?>>map(e -> {
                    DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(e.getAsString()));
                    if (type == null) throw new IllegalArgumentException("Unknown data component " + e);
                    return type;
                }).toList();
    }

    private static <T> void copy(DataComponentType<T> type, DataComponentMap from, ItemStack to) {
        T value = from.get(type);
        if (value != null) to.set(type, value);
    }

    /** JSON as NBT: objects as compounds, arrays as lists, whole numbers as ints, booleans as bytes. */
    private static Tag nbt(JsonElement json) {
        if (json.isJsonObject()) {
            CompoundTag tag = new CompoundTag();
            json.getAsJsonObject().entrySet().forEach(e -> tag.put(e.getKey(), nbt(e.getValue())));
            return tag;
        }
        if (json.isJsonArray()) return NbtOps.INSTANCE.createList(json.getAsJsonArray().asList().stream().map(LootTable::nbt));
        JsonPrimitive value = json.getAsJsonPrimitive();
        if (value.isBoolean()) return ByteTag.valueOf(value.getAsBoolean());
        if (!value.isNumber()) return StringTag.valueOf(value.getAsString());
        double d = value.getAsDouble();
        return d == (int) d ? IntTag.valueOf((int) d) : DoubleTag.valueOf(d);
    }
}
