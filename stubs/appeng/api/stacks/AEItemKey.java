// Stand-in for Applied Energistics 2 (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package appeng.api.stacks;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Objects;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

// An item with its component patch, without a count: two stacks are the same key when both match.
public final class AEItemKey {
    public static final Codec<AEItemKey> CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(k -> k.item),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(k -> k.components)
    ).apply(i, AEItemKey::new));

    private final Item item;
    private final DataComponentPatch components;

    private AEItemKey(Item item, DataComponentPatch components) {
        this.item = item;
        this.components = components;
    }

    // Null for an empty stack.
    public static @Nullable AEItemKey of(ItemStack stack) {
        return stack.isEmpty() ? null : new AEItemKey(stack.getItem(), stack.getComponentsPatch());
    }

    public ItemStack toStack(int count) {
        ItemStack stack = new ItemStack(item, count);
        stack.applyComponents(components);
        return stack;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEItemKey k && k.item == item && k.components.equals(components);
    }

    @Override
    public int hashCode() {
        return Objects.hash(item, components);
    }

    @Override
    public String toString() {
        return BuiltInRegistries.ITEM.getKey(item) + components.toString();
    }
}
