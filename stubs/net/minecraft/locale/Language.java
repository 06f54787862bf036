// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.locale;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Translation texts by key; empty until the host (or a client's language load) fills entries. */
public class Language {
    private static final Language INSTANCE = new Language();
    public final Map<String, String> entries = new ConcurrentHashMap<>();

    public static Language getInstance() { return INSTANCE; }

    /** The text for the key, or the key itself. */
    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }
}
