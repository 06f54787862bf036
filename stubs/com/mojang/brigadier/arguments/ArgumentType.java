// Stand-in for Brigadier (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Turns an argument's text into its value, or fails with the reason. */
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
