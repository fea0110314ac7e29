// Stand-in for Minecraft (not served here): the text colours the mod uses; plain text ignores them.
package net.minecraft;

public enum ChatFormatting {
    GREEN
}
