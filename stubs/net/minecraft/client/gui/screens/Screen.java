// Stand-in for Minecraft's client (not served here): a screen; no renderer is rebuilt.
package net.minecraft.client.gui.screens;

public class Screen {
}
