// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One running test: positions are relative to its area's origin. The runner calls tick() once per
 * server tick; the test ends when succeed() is called or an assertion (or anything) throws.
 */
public class GameTestHelper {
    public final ServerLevel level;
    public final BlockPos origin;
    public long tick;
    public boolean succeeded;
    public Throwable failure;
    private final List<Scheduled> scheduled = new ArrayList<>();
    private Runnable body;

    private record Scheduled(long tick, Runnable task) {}

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() { return level; }

    public BlockPos absolutePos(BlockPos relative) { return origin.offset(relative); }

    public void setBlock(BlockPos pos, Block block) { setBlock(pos, block.defaultBlockState()); }

    public void setBlock(BlockPos pos, BlockState state) { level.setBlock(absolutePos(pos), state, 3); }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T getBlockEntity(BlockPos pos) {
        BlockEntity be = level.getBlockEntity(absolutePos(pos));
        if (be == null) throw new GameTestAssertException("Missing block entity at " + pos);
        return (T) be;
    }

    /** A player in creative mode, joined to the server and standing in this level. */
    public ServerPlayer makeMockServerPlayerInLevel() {
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "test-mock-player"));
        player.setGameMode(GameType.CREATIVE);
        level.getServer().getPlayerList().placeNewPlayer(player);
        return player;
    }

    public void runAfterDelay(long delay, Runnable task) { scheduled.add(new Scheduled(tick + delay, task)); }

    public void assertBlockPresent(Block block, BlockPos pos) {
        Block actual = level.getBlockState(absolutePos(pos)).getBlock();
        if (actual != block) throw new GameTestAssertException("Expected " + block + " at " + pos + ", got " + actual);
    }

    public void assertBlockNotPresent(Block block, BlockPos pos) {
        if (level.getBlockState(absolutePos(pos)).getBlock() == block) {
            throw new GameTestAssertException("Did not expect " + block + " at " + pos);
        }
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    public void assertFalse(boolean condition, String message) {
        if (condition) throw new GameTestAssertException(message);
    }

    public void fail(String message) { throw new GameTestAssertException(message); }

    public void succeed() {
        if (failure == null) succeeded = true;
    }

    public boolean isDone() { return succeeded || failure != null; }

    /** The test method's body, started in the first tick the test is ticked. */
    public void start(Runnable body) { this.body = body; }

    /** Runs the body or a task, catching its failure. */
    public void run(Runnable body) {
        try {
            body.run();
        } catch (Throwable t) {
            failure = t;
        }
    }

    /** Runs on the server tick: the body on the first, then advances and runs the tasks now due, in order. */
    public void tick() {
        if (body != null) {
            run(body);
            body = null;
        } else tick++;
        List<Scheduled> due = new ArrayList<>();
        scheduled.removeIf(s -> s.tick() <= tick && due.add(s));
        for (Scheduled s : due) {
            if (isDone()) return;
            run(s.task());
        }
    }
}
