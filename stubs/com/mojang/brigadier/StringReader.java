// Stand-in for Brigadier (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads one argument's text (the stand-in dispatcher hands each argument its own word). */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public String getRemaining() { return string.substring(cursor); }

    /** The rest of the word, all of it. */
    public String readString() {
        String rest = getRemaining();
        cursor = string.length();
        return rest;
    }

    /** A number's characters (digits, sign, point, exponent) from the cursor on. */
    private String readNumber(String kind) throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && "0123456789-+.eE".indexOf(string.charAt(cursor)) >= 0) cursor++;
        if (cursor == start) throw new CommandSyntaxException("Expected " + kind);
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        String number = readNumber("integer");
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + number + "'");
        }
    }

    public double readDouble() throws CommandSyntaxException {
        String number = readNumber("double");
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid double '" + number + "'");
        }
    }
}
