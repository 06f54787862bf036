// Stand-in for Jade (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.jetbrains.annotations.Nullable;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

/**
 * Jade on the client: constructs the @WailaPlugin classes the loader found and keeps the providers
 * they register; each client tick, the block under the crosshair gets a tooltip filled by the
 * providers registered for its block's class (or a superclass of it).
 */
public final class WailaClientRegistration implements IWailaClientRegistration {
    public static final WailaClientRegistration INSTANCE = new WailaClientRegistration();
    private static final IPluginConfig CONFIG = new IPluginConfig() {};
    private final Map<Class<? extends Block>, List<IBlockComponentProvider>> blockProviders = new LinkedHashMap<>();
    /** The tooltip of the block aimed at, as of the last client tick; null while none is. */
    public @Nullable Tooltip tooltip;

    /** A tooltip's lines, in the order the providers add them. */
    public record Tooltip(List<Component> lines) implements ITooltip {
        @Override
        public void add(Component component) { lines.add(component); }
    }

    /** Jade loading on the client: registers itself as a mod, its plugins, and its tick. */
    public static void load() {
        ModList.get().add(new ModContainer("jade", BusBuilder.builder().build()));
        for (ModLoader.ScanEntry entry : ModLoader.annotated(WailaPlugin.class)) {
            try {
                ((IWailaPlugin) Class.forName(entry.className()).getDeclaredConstructor().newInstance()).registerClient(INSTANCE);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Jade plugin " + entry.className() + " failed", e);
            }
        }
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, e -> INSTANCE.tick(Minecraft.getInstance()));
    }

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        blockProviders.computeIfAbsent(blockClass, c -> new ArrayList<>()).add(provider);
    }

    /** No tooltip with a screen open or nothing aimed at; otherwise the aimed block's. */
    private void tick(Minecraft mc) {
        tooltip = null;
        if (mc.level == null || mc.screen != null || !(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) return;
        Block block = mc.level.getBlockState(hit.getBlockPos()).getBlock();
        BlockEntity blockEntity = mc.level.getBlockEntity(hit.getBlockPos());
        BlockAccessor accessor = () -> blockEntity;
        Tooltip lines = new Tooltip(new ArrayList<>());
        blockProviders.forEach((type, providers) -> {
            if (type.isInstance(block)) providers.forEach(p -> p.appendTooltip(lines, accessor, CONFIG));
        });
        tooltip = lines;
    }
}
