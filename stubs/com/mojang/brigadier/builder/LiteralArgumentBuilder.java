// Stand-in for Mojang's Brigadier (not served here): a node matched by a fixed word.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.context.CommandContext;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    public LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    @Override
    public int read(String input, CommandContext<S> context) {
        return input.split(" ", 2)[0].equals(literal) ? literal.length() : 0;
    }
}
