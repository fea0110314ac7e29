// Stand-in for Mojang's Brigadier (not served here): a node that reads a named string argument.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

public class RequiredArgumentBuilder<S> extends ArgumentBuilder<S, RequiredArgumentBuilder<S>> {
    private final String name;
    private final StringArgumentType type;

    public RequiredArgumentBuilder(String name, StringArgumentType type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public int read(String input, CommandContext<S> context) {
        int end = type.read(input);
        context.putArgument(name, input.substring(0, end));
        return end;
    }
}
