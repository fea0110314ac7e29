/*
 * Starting a server in an empty game directory must write severagent-server.toml with commented
 * defaults, and a bare /ai typed at the console must answer with the help message.
 */
package com.sollezo.serveragent;

import static com.sollezo.serveragent.TestServer.msg;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerStartTest {
    @TempDir
    Path gameDir;

    @Test
    void startWritesTheConfigAndAiAnswersWithHelp() throws Exception {
        TestServer server = new TestServer(gameDir);
        String config = Files.readString(server.configDir.resolve("severagent-server.toml"));
        assertTrue(config.contains("#API key for the AI service.") && config.contains("windowMinutes = 1"), config);

        server.run("/ai", "[Server] " + msg("help"));
    }
}
