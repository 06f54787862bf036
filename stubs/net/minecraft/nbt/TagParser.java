// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Reads SNBT: compounds, lists, [B;..] [I;..] [L;..] arrays, suffixed numbers, quoted and bare strings. */
public class TagParser {
    private static final Pattern DOUBLE_NO_SUFFIX = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final String text;
    private int pos;

    private TagParser(String text) { this.text = text; }

    /**
     * Errors come out as IllegalArgumentException; the game's parseTag throws Brigadier's checked
     * CommandSyntaxException instead.
     */
    public static CompoundTag parseTag(String text) {
        TagParser p = new TagParser(text);
        CompoundTag tag = p.readStruct();
        p.skipWhitespace();
        if (p.pos < text.length()) throw p.error("Unexpected trailing data");
        return tag;
    }

    private Tag readValue() {
        skipWhitespace();
        if (!canRead()) throw error("Expected value");
        char c = peek();
        if (c == '{') return readStruct();
        if (c == '[') return readList();
        if (c == '"' || c == '\'') return StringTag.valueOf(readQuoted());
        String s = readUnquoted();
        if (s.isEmpty()) throw error("Expected value");
        return typed(s);
    }

    private static Tag typed(String s) {
        try {
            if (FLOAT.matcher(s).matches()) return FloatTag.valueOf(Float.parseFloat(s.substring(0, s.length() - 1)));
            if (BYTE.matcher(s).matches()) return ByteTag.valueOf(Byte.parseByte(s.substring(0, s.length() - 1)));
            if (LONG.matcher(s).matches()) return LongTag.valueOf(Long.parseLong(s.substring(0, s.length() - 1)));
            if (SHORT.matcher(s).matches()) return ShortTag.valueOf(Short.parseShort(s.substring(0, s.length() - 1)));
            if (INT.matcher(s).matches()) return IntTag.valueOf(Integer.parseInt(s));
            if (DOUBLE.matcher(s).matches()) return DoubleTag.valueOf(Double.parseDouble(s.substring(0, s.length() - 1)));
            if (DOUBLE_NO_SUFFIX.matcher(s).matches()) return DoubleTag.valueOf(Double.parseDouble(s));
            if (s.equalsIgnoreCase("true")) return ByteTag.valueOf(true);
            if (s.equalsIgnoreCase("false")) return ByteTag.valueOf(false);
        } catch (NumberFormatException ignored) {
            // out of range: kept as text, as the game does
        }
        return StringTag.valueOf(s);
    }

    private CompoundTag readStruct() {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        while (canRead() && peek() != '}') {
            skipWhitespace();
            String key = canRead() && (peek() == '"' || peek() == '\'') ? readQuoted() : readUnquoted();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            tag.put(key, readValue());
            if (!hasElementSeparator()) break;
            if (!canRead()) throw error("Expected key");
        }
        expect('}');
        return tag;
    }

    private Tag readList() {
        expect('[');
        skipWhitespace();
        // The array prefix is found here even after whitespace, as in "[ I;1]"; the game needs the
        // letter and ';' right after the bracket.
        if (pos + 1 < text.length() && text.charAt(pos + 1) == ';' && "BIL".indexOf(peek()) >= 0) {
            char kind = peek();
            pos += 2;
            List<NumericTag> values = new ArrayList<>();
            skipWhitespace();
            while (canRead() && peek() != ']') {
                // Any numeric element is taken and narrowed, so [B;300] gives 44 and [L;1] is
                // accepted; the game rejects elements whose tag type differs from the array's,
                // needing 1b or 1L.
                if (!(readValue() instanceof NumericTag n)) throw error("Invalid array element");
                values.add(n);
                if (!hasElementSeparator()) break;
            }
            expect(']');
            if (kind == 'B') {
                byte[] a = new byte[values.size()];
                for (int i = 0; i < a.length; i++) a[i] = values.get(i).getAsByte();
                return new ByteArrayTag(a);
            }
            if (kind == 'I') return new IntArrayTag(values.stream().mapToInt(NumericTag::getAsInt).toArray());
            return new LongArrayTag(values.stream().mapToLong(NumericTag::getAsLong).toArray());
        }
        ListTag list = new ListTag();
        while (canRead() && peek() != ']') {
            Tag t = readValue();
            if (!list.addTag(list.size(), t)) throw error("Can't insert " + t.getId() + " into list of " + list.getElementType());
            if (!hasElementSeparator()) break;
        }
        expect(']');
        return list;
    }

    private boolean hasElementSeparator() {
        skipWhitespace();
        if (canRead() && peek() == ',') {
            pos++;
            skipWhitespace();
            return true;
        }
        return false;
    }

    private String readQuoted() {
        char q = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (canRead()) {
            char c = text.charAt(pos++);
            // Any character after a backslash is kept as it is; Brigadier's reader, which the game
            // uses, allows only the quote or a backslash there and throws otherwise.
            if (c == '\\') {
                if (!canRead()) break;
                sb.append(text.charAt(pos++));
            } else if (c == q) {
                return sb.toString();
            } else {
                sb.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String readUnquoted() {
        int start = pos;
        while (canRead() && isAllowedInUnquoted(peek())) pos++;
        return text.substring(start, pos);
    }

    private static boolean isAllowedInUnquoted(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private void expect(char c) {
        skipWhitespace();
        if (!canRead() || peek() != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private void skipWhitespace() {
        while (canRead() && Character.isWhitespace(peek())) pos++;
    }

    private boolean canRead() { return pos < text.length(); }
    private char peek() { return text.charAt(pos); }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at position " + pos + ": " + text.substring(Math.max(0, pos - 10), Math.min(text.length(), pos + 10)));
    }
}
