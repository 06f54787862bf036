// Stand-in for Applied Energistics 2 (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package appeng.api.ids;

import appeng.api.stacks.GenericStack;
import java.util.List;
import net.minecraft.core.component.DataComponentType;

// The data component a storage cell stack keeps its contents in (id ae2:storage_cell_inv).
public final class AEComponents {
    public static final DataComponentType<List<GenericStack>> STORAGE_CELL_INV =
            DataComponentType.<List<GenericStack>>builder().persistent(GenericStack.CODEC.listOf()).build();

    private AEComponents() {
    }
}
