package com.sollezo.serveragent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.nio.file.Path;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientStartTest {
    @Test
    void clientStartOpensTheConfigScreenThatTheModRegistered(@TempDir Path gameDir) {
        Screen screen = Main.start(new String[] {gameDir.toString(), "Alex"});
        assertInstanceOf(ConfigurationScreen.class, screen);
        // The expected text lists the mod id and every registered config file, so registering
        // another config would change it.
        assertEquals("Configuration screen of severagent: severagent-server.toml", screen.toString());
    }
}
