// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

/** A named binding to one key, counting clicks and tracking whether it is held. */
public class KeyMapping {
    /**
     * Mappings are kept in a list here, so mappings with the same name all stay registered; the
     * game keys them by name, so a later one replaces the earlier.
     */
    private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();
    /** The mappings of each key, as last built by resetMapping (a rebound mapping moves only then). */
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new ConcurrentHashMap<>();

    private final String name;
    private final String category;
    private final KeyConflictContext keyConflictContext;
    private final KeyModifier keyModifier;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, KeyModifier.NONE, type.getOrCreate(keyCode), category);
    }

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this(name, context, KeyModifier.NONE, type.getOrCreate(keyCode), category);
    }

    public KeyMapping(String name, KeyConflictContext context, KeyModifier modifier, InputConstants.Type type,
                      int keyCode, String category) {
        this(name, context, modifier, type.getOrCreate(keyCode), category);
    }

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Key key, String category) {
        this(name, context, KeyModifier.NONE, key, category);
    }

    public KeyMapping(String name, KeyConflictContext context, KeyModifier modifier, InputConstants.Key key,
                      String category) {
        this.name = name;
        this.category = category;
        this.keyConflictContext = context;
        this.keyModifier = modifier;
        this.key = key;
        ALL.add(this);
        MAP.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(this);
    }

    /** Rebuilds the key lookup after mappings were rebound with setKey. */
    public static void resetMapping() {
        MAP.clear();
        for (KeyMapping mapping : ALL) MAP.computeIfAbsent(mapping.key, k -> new CopyOnWriteArrayList<>()).add(mapping);
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    /** One click on every mapping of this key whose context and modifier are active. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) {
            if (mapping.isActiveAndMatches(key)) mapping.clickCount++;
        }
    }

    /** Presses the active mappings of this key, or releases every mapping of it. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) {
            if (down ? mapping.isActiveAndMatches(key) : mapping.key.equals(key)) mapping.setDown(down);
        }
    }

    /**
     * In this stub only the held state is cleared and pending clicks stay counted; the game's
     * releaseAll also sets each mapping's click count back to zero.
     */
    public static void releaseAll() {
        for (KeyMapping mapping : ALL) mapping.setDown(false);
    }

    public boolean isActiveAndMatches(InputConstants.Key key) {
        return !key.equals(InputConstants.UNKNOWN) && key.equals(this.key) && isConflictContextAndModifierActive();
    }

    private boolean isConflictContextAndModifierActive() {
        return keyConflictContext.isActive() && keyModifier.isActive();
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return isDown && isConflictContextAndModifierActive();
    }

    public void setDown(boolean down) {
        isDown = down;
    }

    public boolean matches(int keyCode, int scanCode) {
        return keyCode == InputConstants.UNKNOWN.getValue()
                ? key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scanCode
                : key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keyCode;
    }

    public InputConstants.Key getKey() {
        return key;
    }
}
