// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.server.commands;

import static com.mojang.brigadier.arguments.DoubleArgumentType.doubleArg;
import static com.mojang.brigadier.arguments.DoubleArgumentType.getDouble;
import static com.mojang.brigadier.arguments.IntegerArgumentType.getInteger;
import static com.mojang.brigadier.arguments.IntegerArgumentType.integer;
import static com.mojang.brigadier.arguments.StringArgumentType.getString;
import static com.mojang.brigadier.arguments.StringArgumentType.word;
import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/**
 * The game's own commands in the forms players type them: tp, setblock, fill, clone, gamemode, give,
 * item replace, clear, gamerule, time set, weather clear and kill. Each needs op level 2, as in the
 * game. The stand-in keeps no game rules, time or weather: those commands are accepted and change nothing.
 */
public final class GameCommands {
    /** The most blocks one fill or clone may change (the game rule commandModificationBlockLimit's default). */
    private static final int BLOCK_LIMIT = 32768;
    private static final AABB WORLD = new AABB(-3.0E7, -2048, -3.0E7, 3.0E7, 2048, 3.0E7);

    private GameCommands() {}

    /** A block state with the data for its block entity, as the game's block argument reads it. */
    private record BlockInput(BlockState state, @Nullable CompoundTag tag) {}

    /** Registers every command on the dispatcher, as the Commands constructor does. */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The game's tp also takes relative ~ and local ^ coordinates, a destination entity and
        // facing forms; here the coordinates are absolute numbers only.
        dispatcher.register(command("tp", argument("targets", word()), argument("x", doubleArg()), argument("y", doubleArg()),
                argument("z", doubleArg()).executes(c -> teleport(c, false))
                        .then(path(argument("yaw", doubleArg()), argument("pitch", doubleArg()).executes(c -> teleport(c, true))))));
        // No destroy, keep or replace mode here; the game's setblock takes one after the block.
        dispatcher.register(command("setblock", argument("x", integer()), argument("y", integer()), argument("z", integer()),
                argument("block", word()).executes(GameCommands::setBlock)));
        // No destroy, hollow, keep, outline or replace mode here, unlike the game's fill.
        dispatcher.register(command("fill", argument("x1", integer()), argument("y1", integer()), argument("z1", integer()),
                argument("x2", integer()), argument("y2", integer()), argument("z2", integer()), argument("block", word()).executes(GameCommands::fill)));
        // No mask or mode arguments here; the game's clone also has masked and filtered copies,
        // force and move modes, and a form across dimensions.
        dispatcher.register(command("clone", argument("x1", integer()), argument("y1", integer()), argument("z1", integer()),
                argument("x2", integer()), argument("y2", integer()), argument("z2", integer()),
                argument("x", integer()), argument("y", integer()), argument("z", integer()).executes(GameCommands::cloneBlocks)));
        for (GameType mode : GameType.values()) {
            // Only the source player here, returning 1 each time; the game's gamemode also takes
            // target players and counts only those whose mode changed.
            dispatcher.register(command("gamemode", literal(mode.name().toLowerCase(Locale.ROOT)).executes(c -> {
                c.getSource().getPlayerOrException().setGameMode(mode);
                return 1;
            })));
        }
        // The item is a bare id and the count has no upper limit here; the game also reads item
        // components and refuses more than 100 stacks' worth.
        dispatcher.register(command("give", argument("targets", word()), argument("item", word()).executes(c -> give(c, 1))
                .then(argument("count", integer(1)).executes(c -> give(c, getInteger(c, "count"))))));
        dispatcher.register(command("item", literal("replace"), literal("entity"), argument("targets", word()), argument("slot", word()),
                literal("with"), argument("item", word()).executes(c -> replaceItem(c, 1))
                        .then(argument("count", integer(1, 99)).executes(c -> replaceItem(c, getInteger(c, "count"))))));
        // targets is required here; the game's clear defaults to the source player and also takes
        // a maximum count.
        dispatcher.register(command("clear", argument("targets", word()).executes(c -> clear(c, s -> true))
                .then(argument("item", word()).executes(c -> clear(c, itemPredicate(getString(c, "item")))))));
        dispatcher.register(command("gamerule", argument("rule", word()), argument("value", word()).executes(c -> 1)));
        dispatcher.register(command("time", literal("set"), argument("time", word()).executes(c -> 1)));
        dispatcher.register(command("weather", literal("clear").executes(c -> 1)));
        // targets is required here; the game's kill with no targets kills the source entity.
        dispatcher.register(command("kill", argument("targets", word()).executes(GameCommands::kill)));
    }

    /** The command's literal, for op level 2, with the nodes of the path one under the other. */
    @SafeVarargs
    private static LiteralArgumentBuilder<CommandSourceStack> command(String name, ArgumentBuilder<CommandSourceStack, ?>... path) {
        return literal(name).requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS)).then(path(path));
    }

    /** Nests the builders (each one under the one before it); returns the first. */
    @SafeVarargs
    private static ArgumentBuilder<CommandSourceStack, ?> path(ArgumentBuilder<CommandSourceStack, ?>... path) {
        for (int i = path.length - 1; i > 0; i--) path[i - 1].then(path[i]);
        return path[0];
    }

    private static CommandSyntaxException fail(String message) {
        return new CommandSyntaxException(message);
    }

    // --- Entities ---------------------------------------------------------------------------

    /** The entities a target names: @s, or @e with the options [type=(!)id, x=, y=, z=, distance=MIN..MAX]. None found is an error. */
    private static List<Entity> select(CommandContext<CommandSourceStack> c, String name) throws CommandSyntaxException {
        String text = getString(c, name);
        Entity self = c.getSource().entity;
        // Searches only the source's level; the game's @e searches every level unless position or
        // distance options are given.
        List<Entity> all = c.getSource().getLevel().getEntities(null, WORLD, e -> true);
        // Only @s and @e; the game also takes @p, @a, @r, player names and UUIDs, and options such
        // as limit, sort, tag and name.
        List<Entity> found = switch (text.length() > 1 && text.startsWith("@") ? text.charAt(1) : ' ') {
            case 's' -> self == null ? List.of() : List.of(self);
            // Dead entities count too; the game's @e leaves out entities that are not alive.
            case 'e' -> all;
            default -> throw fail("Unknown selector type '" + text + "'");
        };
        String options = text.substring(2);
        if (!options.isEmpty() && !(options.startsWith("[") && options.endsWith("]"))) throw fail("Expected '[' or the end of the selector: " + text);
        Predicate<Entity> filter = e -> true;
        double[] origin = self == null ? new double[3] : new double[] {self.getX(), self.getY(), self.getZ()};
        double[] distance = {0, Double.POSITIVE_INFINITY};
        for (String option : options.isEmpty() ? new String[0] : options.substring(1, options.length() - 1).split(",")) {
            String[] kv = option.split("=", 2);
            String value = kv.length > 1 ? kv[1] : "";
            try {
                switch (kv[0]) {
                    case "type" -> {
                        boolean not = value.startsWith("!");
                        ResourceLocation id = ResourceLocation.tryParse(not ? value.substring(1) : value);
                        // Entity type tags (type=#...) fail here; the game accepts them.
                        if (id == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(id)) throw fail("Unknown entity type '" + value + "'");
                        filter = filter.and(e -> id.equals(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType())) != not);
                    }
                    case "x", "y", "z" -> origin["xyz".indexOf(kv[0])] = Double.parseDouble(value);
                    case "distance" -> {
                        String[] range = value.split("\\.\\.", -1);
                        distance[0] = range[0].isEmpty() ? 0 : Double.parseDouble(range[0]);
                        distance[1] = range.length == 1 ? distance[0] : range[1].isEmpty() ? Double.POSITIVE_INFINITY : Double.parseDouble(range[1]);
                    }
                    default -> throw fail("Unknown option '" + kv[0] + "'");
                }
            } catch (NumberFormatException e) {
                throw fail("Invalid value '" + value + "' for option '" + kv[0] + "'");
            }
        }
        Vec3 from = new Vec3(origin[0], origin[1], origin[2]);
        double min = distance[0] * distance[0], max = distance[1] * distance[1];
        // Nearest first here; the game's @e keeps an arbitrary order unless sort= is given.
        found = found.stream().filter(filter).filter(e -> e.distanceToSqr(from) >= min && e.distanceToSqr(from) <= max)
                .sorted(Comparator.comparingDouble(e -> e.distanceToSqr(from))).toList();
        if (found.isEmpty()) throw fail("No entity was found");
        return found;
    }

    /** The players of the "targets" argument; a selection with other entities is an error. */
    private static List<ServerPlayer> players(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        List<Entity> found = select(c, "targets");
        List<ServerPlayer> players = found.stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
        if (players.size() < found.size()) throw fail("Only players may be affected by this command, but the provided selector includes entities");
        return players;
    }

    /** Moves the targets; a player's client is told where it now stands. Without a rotation each keeps its own. */
    private static int teleport(CommandContext<CommandSourceStack> c, boolean rotated) throws CommandSyntaxException {
        List<Entity> targets = select(c, "targets");
        double x = getDouble(c, "x"), y = getDouble(c, "y"), z = getDouble(c, "z");
        for (Entity e : targets) {
            float yaw = rotated ? (float) getDouble(c, "yaw") : e.getYRot();
            float pitch = rotated ? (float) Math.max(-90, Math.min(90, getDouble(c, "pitch"))) : e.getXRot();
            if (e instanceof ServerPlayer player) player.teleportTo(player.serverLevel(), x, y, z, yaw, pitch);
            else e.moveTo(x, y, z, yaw, pitch);
        }
        return targets.size();
    }

    /** Removes the targets from the level; a player is left standing (the stand-in has no death). */
    private static int kill(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        List<Entity> targets = select(c, "targets");
        for (Entity e : targets) if (!(e instanceof Player)) e.discard();
        return targets.size();
    }

    // --- Blocks -----------------------------------------------------------------------------

    /** The block position of the arguments x, y, z with the suffix; it has to lie in the world. */
    private static BlockPos pos(CommandContext<CommandSourceStack> c, String suffix) throws CommandSyntaxException {
        BlockPos pos = new BlockPos(getInteger(c, "x" + suffix), getInteger(c, "y" + suffix), getInteger(c, "z" + suffix));
        // Only the bounds are checked; the game also fails when the chunk at the position is not
        // loaded.
        if (!c.getSource().getLevel().isInWorldBounds(pos)) throw fail("That position is out of this world!");
        return pos;
    }

    /** Every position of the box between two corners, x fastest; more than the limit is an error. */
    private static List<BlockPos> box(BlockPos a, BlockPos b) throws CommandSyntaxException {
        BlockPos min = new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()));
        BlockPos max = new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
        long volume = (long) (max.getX() - min.getX() + 1) * (max.getY() - min.getY() + 1) * (max.getZ() - min.getZ() + 1);
        if (volume > BLOCK_LIMIT) throw fail("Too many blocks in the specified area (maximum " + BLOCK_LIMIT + ", specified " + volume + ")");
        List<BlockPos> positions = new ArrayList<>((int) volume);
        for (int y = min.getY(); y <= max.getY(); y++) {
            for (int z = min.getZ(); z <= max.getZ(); z++) {
                for (int x = min.getX(); x <= max.getX(); x++) positions.add(new BlockPos(x, y, z));
            }
        }
        return positions;
    }

    /** BLOCK[name=value,...]{data}: a block id (the namespace may be left out), its properties and the data of its block entity. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockInput block(String text) throws CommandSyntaxException {
        int end = text.length();
        for (char c : new char[] {'[', '{'}) if (text.indexOf(c) >= 0) end = Math.min(end, text.indexOf(c));
        String id = text.substring(0, end);
        ResourceLocation location = ResourceLocation.tryParse(id);
        if (location == null || !BuiltInRegistries.BLOCK.containsKey(location)) throw fail("Unknown block type '" + id + "'");
        Block block = BuiltInRegistries.BLOCK.get(location);
        BlockState state = block.defaultBlockState();
        if (end < text.length() && text.charAt(end) == '[') {
            int close = text.indexOf(']', end);
            if (close < 0) throw fail("Expected closing ] for block state properties");
            for (String pair : text.substring(end + 1, close).split(",")) {
                if (pair.isEmpty()) continue;
                String[] kv = pair.split("=", 2);
                Property property = block.getStateDefinition().getProperty(kv[0]);
                if (property == null) throw fail("Block " + location + " does not accept '" + kv[0] + "' property");
                Optional<Comparable> value = kv.length < 2 ? Optional.empty() : property.getValue(kv[1]);
                if (value.isEmpty()) throw fail("Block " + location + " does not accept '" + (kv.length < 2 ? "" : kv[1]) + "' for " + kv[0] + " property");
                state = state.setValue(property, value.get());
            }
            end = close + 1;
        }
        try {
            return new BlockInput(state, end < text.length() ? TagParser.parseTag(text.substring(end)) : null);
        } catch (IllegalArgumentException e) {
            throw fail(e.getMessage());
        }
    }

    /**
     * Puts the blocks in (flag UPDATE_CLIENTS: the change reaches the clients with the block entity
     * data), loads each one's data into its block entity, then updates the neighbours of them all.
     * Counts the blocks that changed; with force every block counts and gets its data.
     */
    private static int place(ServerLevel level, List<BlockPos> positions, IntFunction<BlockInput> inputs, boolean force) {
        int changed = 0;
        for (int i = 0; i < positions.size(); i++) {
            BlockPos pos = positions.get(i);
            BlockInput input = inputs.apply(i);
            BlockState old = level.getBlockState(pos);
            boolean set = level.setBlock(pos, input.state(), Block.UPDATE_CLIENTS | (force ? Block.UPDATE_KNOWN_SHAPE : 0));
            if (!set && !force) continue;
            changed++;
            if (input.tag() != null && level.getBlockEntity(pos) instanceof BlockEntity be) {
                be.loadWithComponents(input.tag().copy(), level.registryAccess());
                be.setChanged();
                if (!set) level.sendBlockUpdated(pos, old, input.state(), Block.UPDATE_CLIENTS);
            }
        }
        for (BlockPos pos : positions) level.updateNeighborsAt(pos, level.getBlockState(pos).getBlock());
        return changed;
    }

    private static int setBlock(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        BlockPos pos = pos(c, "");
        BlockInput input = block(getString(c, "block"));
        if (place(c.getSource().getLevel(), List.of(pos), i -> input, false) == 0) throw fail("Could not set the block");
        return 1;
    }

    private static int fill(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        List<BlockPos> positions = box(pos(c, "1"), pos(c, "2"));
        BlockInput input = block(getString(c, "block"));
        int filled = place(c.getSource().getLevel(), positions, i -> input, false);
        if (filled == 0) throw fail("No blocks were filled");
        return filled;
    }

    /** Copies the blocks of the box, with their block entities' data, to the box whose lowest corner is x y z. */
    private static int cloneBlocks(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerLevel level = c.getSource().getLevel();
        BlockPos a = pos(c, "1"), b = pos(c, "2"), to = pos(c, "");
        List<BlockPos> from = box(a, b);
        BlockPos min = from.getFirst(), max = from.getLast();
        BlockPos offset = new BlockPos(to.getX() - min.getX(), to.getY() - min.getY(), to.getZ() - min.getZ());
        BlockPos toMax = max.offset(offset);
        if (!level.isInWorldBounds(toMax)) throw fail("That position is out of this world!");
        if (to.getX() <= max.getX() && toMax.getX() >= min.getX() && to.getY() <= max.getY() && toMax.getY() >= min.getY()
                && to.getZ() <= max.getZ() && toMax.getZ() >= min.getZ()) throw fail("The source and destination areas cannot overlap");
        List<BlockInput> inputs = new ArrayList<>(from.size());
        List<BlockPos> positions = new ArrayList<>(from.size());
        for (BlockPos pos : from) {
            BlockEntity be = level.getBlockEntity(pos);
            inputs.add(new BlockInput(level.getBlockState(pos), be == null ? null : be.saveWithoutMetadata(level.registryAccess())));
            positions.add(pos.offset(offset));
        }
        return place(level, positions, inputs::get, true);
    }

    // --- Items ------------------------------------------------------------------------------

    private static Item item(String id) throws CommandSyntaxException {
        ResourceLocation location = ResourceLocation.tryParse(id);
        if (location == null || !BuiltInRegistries.ITEM.containsKey(location)) throw fail("Unknown item '" + id + "'");
        return BuiltInRegistries.ITEM.get(location);
    }

    /** An item id, or #TAG for the items of an item tag. */
    private static Predicate<ItemStack> itemPredicate(String text) throws CommandSyntaxException {
        if (!text.startsWith("#")) {
            Item item = item(text);
            return stack -> stack.is(item);
        }
        ResourceLocation location = ResourceLocation.tryParse(text.substring(1));
        if (location == null) throw fail("Unknown item tag '" + text.substring(1) + "'");
        TagKey<Item> tag = TagKey.create(Registries.ITEM, location);
        return stack -> stack.is(tag);
    }

    /** Gives the item in stacks of at most its stack size; what does not fit is dropped at the player's feet. */
    private static int give(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        Item item = item(getString(c, "item"));
        List<ServerPlayer> players = players(c);
        for (ServerPlayer player : players) {
            for (int left = count; left > 0; ) {
                ItemStack stack = new ItemStack(item, Math.min(left, item.getDefaultMaxStackSize()));
                left -= stack.getCount();
                player.getInventory().add(stack);
                ItemEntity dropped = stack.isEmpty() ? null : player.drop(stack, false);
                // Anyone may pick up this item here; the game sets the receiving player as the
                // only one who can.
                if (dropped != null) dropped.setNoPickUpDelay();
            }
        }
        return players.size();
    }

    /** Puts the item into a hotbar slot (hotbar.0-8) of each target. */
    private static int replaceItem(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        String slot = getString(c, "slot");
        // Only hotbar slots; the game's slot names also cover the rest of the inventory, armour,
        // hands and more, and it can target blocks too.
        if (!slot.matches("hotbar\\.[0-8]")) throw fail("Unknown slot '" + slot + "'");
        int index = slot.charAt(7) - '0';
        Item item = item(getString(c, "item"));
        int changed = 0;
        for (Entity e : select(c, "targets")) {
            if (e instanceof Player player) {
                player.getInventory().setItem(index, new ItemStack(item, count));
                changed++;
            }
        }
        if (changed == 0) throw fail("No targets accepted item into slot " + slot);
        return changed;
    }

    /** Removes every matching stack from the inventories of the targets; none found is an error. */
    private static int clear(CommandContext<CommandSourceStack> c, Predicate<ItemStack> filter) throws CommandSyntaxException {
        List<ServerPlayer> players = players(c);
        int removed = 0;
        for (ServerPlayer player : players) {
            Inventory inventory = player.getInventory();
            // Only the inventory's own slots; the game's clear also empties the carried stack and
            // the 2x2 crafting grid.
            for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                ItemStack stack = inventory.getItem(slot);
                if (!stack.isEmpty() && filter.test(stack)) {
                    removed += stack.getCount();
                    inventory.setItem(slot, ItemStack.EMPTY);
                }
            }
        }
        if (removed > 0) return removed;
        throw fail(players.size() == 1 ? "No items were found on player " + players.getFirst().getGameProfile().getName()
                : "No items were found on " + players.size() + " players");
    }
}
