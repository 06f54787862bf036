// Stand-in for Brigadier (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Function;

/** Reads one argument's text (the stand-in dispatcher hands each argument its own word). */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public boolean canRead() { return cursor < string.length(); }
    public String getRemaining() { return string.substring(cursor); }

    /** The rest of the word, all of it. */
    public String readString() {
        String rest = getRemaining();
        cursor = string.length();
        return rest;
    }

    /** A number's characters (digits, sign, point, exponent) from the cursor on, parsed. */
    private <T> T readNumber(String kind, Function<String, T> parse) throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && "0123456789-+.eE".indexOf(string.charAt(cursor)) >= 0) cursor++;
        String number = string.substring(start, cursor);
        if (number.isEmpty()) throw new CommandSyntaxException("Expected " + kind);
        try {
            return parse.apply(number);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid " + kind + " '" + number + "'");
        }
    }

    public int readInt() throws CommandSyntaxException { return readNumber("integer", Integer::parseInt); }

    public double readDouble() throws CommandSyntaxException { return readNumber("double", Double::parseDouble); }
}
