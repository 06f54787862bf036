// Stand-in for Applied Energistics 2 (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package appeng.api.stacks;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

// A key with an amount, as a cell saves its contents.
public record GenericStack(AEItemKey what, long amount) {
    public static final Codec<GenericStack> CODEC = RecordCodecBuilder.create(i -> i.group(
            AEItemKey.CODEC.fieldOf("what").forGetter(GenericStack::what),
            Codec.LONG.fieldOf("amount").forGetter(GenericStack::amount)
    ).apply(i, GenericStack::new));
}
