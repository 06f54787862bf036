// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.client;

import java.util.Optional;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

/** The client: one instance, whose public fields the host fills as the game starts and a world is joined. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    public @Nullable Screen screen;
    public @Nullable HitResult hitResult;
    public File gameDirectory = new File(".");
    public final Options options = new Options();
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final LevelRenderer levelRenderer = new LevelRenderer(this);
    public @Nullable MinecraftServer singleplayerServer;
    public @Nullable IntegratedServer integratedServer;
    public @Nullable ServerData currentServer;
    public volatile boolean running = true;
    private final Window window = new Window(1280, 720);
    private final BlockColors blockColors = BlockColors.createDefault();
    private final ItemColors itemColors = new ItemColors();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final ModelManager modelManager = new ModelManager(blockRenderer.getBlockModelShaper());
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SoundManager soundManager = new SoundManager();
    private final RenderTarget mainRenderTarget = new RenderTarget(window.getScreenWidth(), window.getScreenHeight());
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    private Minecraft() {
        resizeDisplay();
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Closes the open screen and opens another; with no world, null opens the title screen. */
    public void setScreen(@Nullable Screen next) {
        if (screen != null && next != screen) screen.removed();
        if (next == null && level == null) next = new TitleScreen();
        screen = next;
        if (next != null) {
            KeyMapping.releaseAll();
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Applies the GUI scale option to the window and lays the open screen out again. */
    public void resizeDisplay() {
        window.setGuiScale(window.calculateScale(options.guiScale().get(), false));
        if (screen != null) screen.resize(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Runs a task on the client thread, at the next runAllTasks. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /**
     * One client tick: received packets and queued tasks, the aim, the open screen's tick, the
     * sneak key (the player sneaks while it is down), the hotbar keys (select their slot), the
     * inventory key (opens the inventory screen), the attack, use and pick clicks (each posts
     * InteractionKeyMappingTriggered; an uncancelled use goes to the server as the game's use of
     * the held item, an uncancelled pick picks the block), the held attack button on a block (posts
     * the attack again, the game's continued attack), the player's tick, the level's block
     * entities, then ClientTickEvent.Post.
     */
    public void tick() {
        runAllTasks();
        hitResult = player == null ? null : pick(player);
        if (screen != null) screen.tick();
        if (player != null) player.setShiftKeyDown(options.keyShift.isDown());
        if (player != null && screen == null) {
            for (int slot = 0; slot < 9; slot++) if (options.keyHotbarSlots[slot].consumeClick()) player.getInventory().selected = slot;
            if (options.keyInventory.consumeClick()) setScreen(new net.minecraft.client.gui.screens.inventory.InventoryScreen(player));
            while (options.keyAttack.consumeClick()) {
                NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0));
            }
            while (options.keyUse.consumeClick()) {
                if (!NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1)).isCanceled()
                        && integratedServer != null) {
                    integratedServer.use(hitResult, InteractionHand.MAIN_HAND);
                }
            }
            while (options.keyPickItem.consumeClick()) {
                if (!NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(2)).isCanceled()) pickBlock();
            }
            if (options.keyAttack.isDown() && hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
                    && !level.getBlockState(hit.getBlockPos()).isAir()) {
                NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0));
            }
        }
        if (player != null) player.tick();
        if (level != null) {
            level.gameTime++;
            level.tickBlockEntities();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** The first block along the player's look, within reach, whose outline shape the ray meets. */
    private HitResult pick(LocalPlayer player) {
        Vec3 from = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        Vec3 to = from.add(look.scale(player.blockInteractionRange()));
        BlockHitResult best = BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
        double bestDistance = Double.MAX_VALUE;
        // Every block the ray passes through, in order (a grid walk: step along the axis whose
        // next block boundary is nearest), until one's shape meets the ray.
        int[] cell = {Mth.floor(from.x), Mth.floor(from.y), Mth.floor(from.z)};
        double[] start = {from.x, from.y, from.z}, dir = {look.x, look.y, look.z}, next = new double[3];
        for (int i = 0; i < 3; i++) {
            next[i] = dir[i] == 0 ? Double.MAX_VALUE : (dir[i] > 0 ? cell[i] + 1 - start[i] : start[i] - cell[i]) / Math.abs(dir[i]);
        }
        for (double t = 0; t <= player.blockInteractionRange(); ) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            int axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            t = next[axis];
            cell[axis] += dir[axis] > 0 ? 1 : -1;
            next[axis] += 1 / Math.abs(dir[axis]);
            for (AABB box : level.getBlockState(pos).getShape(level, pos).toAabbs()) {
                AABB moved = box.move(pos);
                Optional<Vec3> hit = moved.clip(from, to);
                if (hit.isPresent() && hit.get().distanceToSqr(from) < bestDistance) {
                    bestDistance = hit.get().distanceToSqr(from);
                    best = new BlockHitResult(hit.get(), face(moved, hit.get()), pos, false);
                }
            }
            if (bestDistance < Double.MAX_VALUE) return best;
        }
        return best;
    }

    /**
     * Pick block, in creative: the aimed block's clone stack goes into the hand (the hotbar slot
     * that already holds an equal stack is selected instead), on the server's inventory.
     */
    private void pickBlock() {
        if (!(hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK || !player.getAbilities().instabuild) return;
        ItemStack stack = level.getBlockState(hit.getBlockPos()).getCloneItemStack(hit, level, hit.getBlockPos(), player);
        if (stack.isEmpty()) return;
        var inventory = player.getInventory();
        for (int slot = 0; slot < 9; slot++) {
            if (ItemStack.isSameItemSameComponents(inventory.getItem(slot), stack)) {
                inventory.selected = slot;
                return;
            }
        }
        if (integratedServer != null) integratedServer.setCreativeSlot(inventory.selected, stack);
    }

    /** The face of the box that the point lies on. */
    private static Direction face(AABB box, Vec3 p) {
        double[] gaps = {p.y - box.minY, box.maxY - p.y, p.z - box.minZ, box.maxZ - p.z, p.x - box.minX, box.maxX - p.x};
        int best = 0;
        for (int i = 1; i < 6; i++) if (Math.abs(gaps[i]) < Math.abs(gaps[best])) best = i;
        return Direction.values()[best];
    }

    public void stop() {
        running = false;
    }

    public @Nullable ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public @Nullable MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public @Nullable ServerData getCurrentServer() {
        return currentServer;
    }

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows();
    }

    public Window getWindow() {
        return window;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public ItemColors getItemColors() {
        return itemColors;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }
}
