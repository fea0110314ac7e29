// Stand-in for Minecraft (not served here): builders for command nodes.
package net.minecraft.commands;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

/**
 * Its argument method accepts only string argument types, unlike Minecraft's, which takes any
 * ArgumentType.
 */
public class Commands {
    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public static RequiredArgumentBuilder<CommandSourceStack> argument(String name, StringArgumentType type) {
        return new RequiredArgumentBuilder<>(name, type);
    }
}
