/*
 * Checks the operator /ai subcommands on a fresh TestServer per test. Lines prefixed "Op:" come
 * from the operator, "Alex:" and "Steve:" from ordinary players, and unprefixed lines from the
 * server console. Settings and bans are checked both through /ai status and through the
 * severagent-server.toml and severagent-bans.json files, often across a restart, so both the
 * running state and what was written to disk are covered.
 */
package com.sollezo.serveragent;

import static com.sollezo.serveragent.TestServer.msg;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OperatorCommandsTest {
    private TestServer server;
    private Path configFile;

    @BeforeEach
    void start(@TempDir Path gameDir) throws Exception {
        server = new TestServer(gameDir);
        configFile = server.configDir.resolve("severagent-server.toml");
    }

    @Test
    void configSetTakesEffectAndSurvivesARestart() throws Exception {
        server.run("Op: /ai config set model gpt-4.1", "[Op] " + msg("config_set", "model", "gpt-4.1"));
        server.run("Op: /ai config set cooldownSeconds 30", "[Op] " + msg("config_set", "cooldownSeconds", "30"));
        server.run("Op: /ai config set webSearchEnabled TRUE", "[Op] " + msg("config_set", "webSearchEnabled", "TRUE"));
        server.restart();
        // The model and the cooldown of 30 (the default is 3, as other tests show) appear after
        // the restart, so they were written to the file and read back.
        server.run("/ai status", msg("status", "✗ (未配置)", "gpt-4.1", 20, 1, 30, 0));
        // TRUE ends up stored as enabled = true, so it was parsed as a boolean rather than kept as
        // text.
        assertTrue(Files.readString(configFile).contains("enabled = true"));
    }

    @Test
    void configSetRejectsWhatConfigManagerRejects() throws Exception {
        // Only the start of the list of keys is matched, so adding keys later does not break this
        // check.
        server.run("/ai config set color red", "未知配置项: color，可用项: apiKey, baseUrl, model, timeoutSeconds,");
        server.run("/ai config set timeoutSeconds abc", "无法将 \"abc\" 解析为配置项 \"timeoutSeconds\" 所需的类型。");
        // 4 parses as a number but is still refused.
        server.run("/ai config set timeoutSeconds 4", "配置项 \"timeoutSeconds\" 的值无效: 4");
        server.run("/ai config set windowMinutes 2", "配置项 \"windowMinutes\" 的值无效: 2");
        // Mode values are case-sensitive: ChatGPT is refused although chatgpt is valid.
        server.run("/ai config set webSearchMode ChatGPT", "配置项 \"webSearchMode\" 的值无效: ChatGPT");
        // Status still shows every default, so none of the refused values got through.
        server.run("/ai status", msg("status", "✗ (未配置)", "gpt-4o-mini", 20, 1, 3, 0));
        String config = Files.readString(configFile);
        assertTrue(config.contains("timeoutSeconds = 60") && config.contains("mode = \"chatgpt\""), config);
    }

    @Test
    void reloadReadsHandEditsAndPutsBackInvalidValues() throws Exception {
        // Edits the file directly: after reload, the model change is kept, while windowMinutes 7
        // is reset to 1 in the file.
        Files.writeString(configFile, Files.readString(configFile)
                .replace("gpt-4o-mini", "hand-edited").replace("windowMinutes = 1", "windowMinutes = 7"));
        server.run("/ai reload", "[Server] " + msg("config_reloaded"));
        server.run("/ai status", msg("status", "✗ (未配置)", "hand-edited", 20, 1, 3, 0));
        assertTrue(Files.readString(configFile).contains("windowMinutes = 1"));

        Files.delete(configFile);
        // A missing file makes reload report config_reload_failed.
        server.run("/ai reload", "[Server] " + msg("config_reload_failed"));
    }

    @Test
    void banListIsKeptAcrossRestartsAndIgnoresCase() throws Exception {
        server.run("Op: /ai ban Steve", "[Op] " + msg("ban_success", "Steve"));
        // Names are compared ignoring case, so steve counts as already banned as Steve.
        server.run("Op: /ai ban steve", "[Op] " + msg("already_banned", "steve"));
        server.restart();
        server.run("Steve: /ai 你好", "[Steve] " + msg("banned"));
        server.run("Op: /ai unban STEVE", "[Op] " + msg("unban_success", "STEVE"));
        server.run("Op: /ai unban Steve", "[Op] " + msg("not_banned", "Steve"));
        // After the unban, the bans file holds an empty list.
        assertTrue(Files.readString(server.configDir.resolve("severagent-bans.json")).contains("[]"));
    }

    @Test
    void statusShowsWhetherAnApiKeyIsSet() throws Exception {
        // The echoed apiKey is masked, and status shows only ✓, so the key never reaches the
        // console.
        server.run("/ai config set apiKey sk-secret", "[Server] " + msg("config_set", "apiKey", "******"));
        String status = server.run("Alex: /ai status", "[Alex] " + msg("status", "✓", "gpt-4o-mini", 20, 1, 3, 0));
        assertFalse(status.contains("sk-secret"));
    }

    @Test
    void onlyOperatorsManageTheMod() throws Exception {
        for (String command : new String[] {"reload", "config set model x", "ban Alex", "unban Alex"}) {
            // Non-operators cannot see these branches, so the parser reports them as unknown
            // commands.
            server.run("Alex: /ai " + command, "[Alex] Unknown or incomplete command");
        }
        server.run("Alex: /ai", "[Alex] " + msg("help"));
        server.run("Alex: /ai 你好", "[Alex] " + msg("no_api_key"));
        // The refused config set left the file unchanged.
        assertTrue(Files.readString(configFile).contains("model = \"gpt-4o-mini\""));
    }
}
