// Stand-in for Brigadier (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.HashMap;
import java.util.Map;

/**
 * Walks the tree word by word (the input split at spaces): a literal child of that name wins, else
 * the first argument child that reads the word; a node the source may not use counts as absent.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", s -> true, null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        String line = input.startsWith("/") ? input.substring(1) : input;
        CommandNode<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        for (String word : line.trim().split(" +")) {
            CommandNode<S> child = node.getChild(word);
            CommandSyntaxException error = null;
            if (!(child instanceof LiteralCommandNode<S>) || !child.canUse(source)) {
                child = null;
                for (CommandNode<S> candidate : node.getChildren()) {
                    if (!(candidate instanceof ArgumentCommandNode<S, ?> argument) || !candidate.canUse(source)) continue;
                    try {
                        arguments.put(argument.name, argument.parse(word));
                        child = argument;
                        break;
                    } catch (CommandSyntaxException e) {
                        if (error == null) error = e;
                    }
                }
            }
            if (child == null) throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command: " + input);
            node = child;
        }
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }
}
