// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;

/** A translation key and its arguments; text() looks the key up in Language and fills %s / %1$s. */
public class TranslatableContents implements ComponentContents {
    public static final Object[] NO_ARGS = new Object[0];
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private final String key;
    private final Object[] args;

    /**
     * No fallback text here, unlike the game's TranslatableContents, which also takes one to show
     * when the key has no translation.
     */
    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() { return key; }
    public Object[] getArgs() { return args; }

    @Override
    public String text() {
        String pattern = Language.getInstance().getOrDefault(key);
        String filled = format(pattern);
        return filled != null ? filled : pattern;
    }

    private String format(String pattern) {
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int next = 0, end = 0;
        while (m.find()) {
            sb.append(pattern, end, m.start());
            end = m.end();
            String type = m.group(2);
            if ("%".equals(type)) {
                sb.append('%');
                continue;
            }
            if (!"s".equals(type)) return null;
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index < 0 || index >= args.length) return null;
            Object arg = args[index];
            // Arguments are flattened to plain strings here; the game keeps a component argument
            // as a part with its own style.
            sb.append(arg instanceof FormattedText t ? t.getString() : String.valueOf(arg));
        }
        return sb.append(pattern.substring(end)).toString();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof TranslatableContents t && key.equals(t.key) && Arrays.equals(args, t.args);
    }

    @Override
    public int hashCode() { return 31 * key.hashCode() + Arrays.hashCode(args); }

    @Override
    public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
