// Stand-in for Mojang's Brigadier (not served here): a small command-tree parser.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Parses the input (without a leading slash) against the tree and runs the command it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        Command<S> command = parse(roots, input, context);
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return command.run(context);
    }

    private Command<S> parse(List<ArgumentBuilder<S, ?>> nodes, String input, CommandContext<S> context) {
        // A literal that names the next word is the only candidate; argument nodes are tried otherwise.
        List<ArgumentBuilder<S, ?>> candidates = nodes.stream()
                .filter(node -> node instanceof LiteralArgumentBuilder && node.read(input, context) > 0).toList();
        if (candidates.isEmpty()) {
            candidates = nodes.stream().filter(node -> !(node instanceof LiteralArgumentBuilder)).toList();
        }
        for (ArgumentBuilder<S, ?> node : candidates) {
            int end = node.read(input, context);
            if (end == 0 || !node.getRequirement().test(context.getSource())) {
                continue;
            }
            String rest = input.substring(end);
            Command<S> command = rest.isEmpty() ? node.getCommand()
                    : rest.startsWith(" ") ? parse(node.getArguments(), rest.substring(1), context) : null;
            if (command != null) {
                return command;
            }
        }
        return null;
    }
}
