package com.sollezo.serveragent;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

/**
 * Starts the server stand-in in a game directory, with "Op" as operator, and reads what it prints.
 */
final class TestServer {
    final Path configDir;
    private final Path gameDir;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private MinecraftServer server;

    TestServer(Path gameDir) throws Exception {
        this.gameDir = gameDir;
        this.configDir = gameDir.resolve("config");
        restart();
    }

    void restart() throws Exception {
        server = Main.start(new String[] {gameDir.toString(), "Op"},
                new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    /** Types the line and returns what is printed from then on, once it holds the expected text. */
    String run(String line, String expected) throws Exception {
        int mark = printed.size();
        server.handleConsoleInput(line);
        for (int i = 0; i < 500; i++) {
            byte[] bytes = printed.toByteArray();
            String output = new String(bytes, mark, bytes.length - mark, StandardCharsets.UTF_8);
            if (output.contains(expected)) {
                return output;
            }
            Thread.sleep(20);
        }
        return fail("\"" + line + "\" printed no \"" + expected + "\":\n" + printed.toString(StandardCharsets.UTF_8));
    }

    /** The message as the console prints it. */
    static String msg(String key, Object... args) {
        return Component.translatable("severagent.msg." + key, args).getString().replace("\n", "\\n");
    }
}
