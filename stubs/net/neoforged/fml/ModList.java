// Stand-in for NeoForge (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;

/** The loaded mods; the host loader adds each one it constructs. */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    public final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return mods.containsKey(modId); }

    public void add(ModContainer container) { mods.put(container.modId, container); }
}
