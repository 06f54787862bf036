// Stand-in for Brigadier (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;

/** A node that takes a value of its argument type; the value is kept under the node's name. */
public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Predicate<S> requirement, Command<S> command) {
        super(name, requirement, command);
        this.type = type;
    }

    /** The word's value; the whole word has to be read. */
    public T parse(String word) throws CommandSyntaxException {
        StringReader reader = new StringReader(word);
        T result = type.parse(reader);
        if (reader.canRead()) throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
        return result;
    }
}
