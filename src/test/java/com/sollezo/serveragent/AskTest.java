package com.sollezo.serveragent;

import static com.sollezo.serveragent.TestServer.msg;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chatapi.ChatCompletionsServer;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class AskTest {
    private static HttpServer chat;
    private static String url;
    private TestServer server;

    @BeforeAll
    static void startChat() throws Exception {
        chat = ChatCompletionsServer.start(0, "sk-test");
        url = "http://127.0.0.1:" + chat.getAddress().getPort() + "/v1/chat/completions";
    }

    @AfterAll
    static void stopChat() {
        chat.stop(0);
    }

    @BeforeEach
    void start(@TempDir Path gameDir) throws Exception {
        server = new TestServer(gameDir);
        // A cooldown of 0 and a very large request window keep the several questions in one test
        // from being throttled.
        for (String setting : List.of("baseUrl " + url, "cooldownSeconds 0", "maxRequestsPerWindow 10000")) {
            server.run("/ai config set " + setting, "[Server]");
        }
    }

    /** The [AI] messages that Player1 received, with their line breaks. */
    private static List<String> answer(String printed) {
        // The console prints line breaks inside a message as a literal \n, so they are turned back
        // into newlines before chunks are compared.
        return Arrays.stream(printed.split("\n")).filter(line -> line.startsWith("[Player1] [AI] "))
                .map(line -> line.substring("[Player1] [AI] ".length()).replace("\\n", "\n")).toList();
    }

    @Test
    void longAnswerArrivesInChunksBrokenAtANewline() throws Exception {
        // The answer here is 204 characters: 27 before the question, 170 钻, then \n联网搜索：无 (7). The
        // first two chunks together hold the 197 characters up to the last 钻, and the third holds
        // the final 7.
        String question = "钻".repeat(170);
        server.run("/ai config set apiKey sk-test", "[Server]");
        server.run("/ai config set maxMessageLength 100", "[Server]");
        List<String> chunks = answer(server.run("Player1: /ai " + question, "联网搜索"));

        assertEquals(3, chunks.size(), chunks::toString);
        assertTrue(chunks.stream().allMatch(chunk -> chunk.length() <= 100));
        // The second chunk ends at the newline after the question, in its second half.
        assertTrue(chunks.get(1).endsWith("钻") && chunks.get(2).startsWith("\n联网搜索"), chunks::toString);
        String text = String.join("", chunks);
        assertTrue(text.startsWith("模型 gpt-4o-mini") && text.contains("问题：" + question + "\n"), text);
        // showThinking is off by default, so reasoning_content is left out of the answer.
        assertFalse(text.contains("【思考过程】"));

        server.run("/ai config set showThinking true", "[Server]");
        String thinking = String.join("", answer(server.run("Player1: /ai ask 你好", "你好")));
        assertTrue(thinking.startsWith("【思考过程】\n系统提示词说提问的玩家是 Player1。\n\n【回答】\n模型"), thinking);
    }

    @Test
    void refusalsEachGetTheirMessage() throws Exception {
        // A console command has no player, hence player_only.
        server.run("/ai ask 你好", "[Server] " + msg("player_only"));
        server.run("Player1: /ai ask", "[Player1] " + msg("ask_empty"));
        // Setup sets no apiKey, so a player's question stops at no_api_key.
        server.run("Player1: /ai 你好", "[Player1] " + msg("no_api_key"));

        server.run("/ai config set apiKey wrong", "[Server]");
        // Any key other than sk-test gets a 401 with an error message, which AIClient appends
        // after the status.
        server.run("Player1: /ai 你好", "[Player1] " + msg("api_error", "HTTP 401：Incorrect API key provided"));
        server.run("/ai config set baseUrl " + url.replace("/v1", "/v2"), "[Server]");
        // No context serves /v2, so the JDK server answers 404 with a body that is not JSON, and
        // only the status is shown.
        server.run("Player1: /ai 你好", "[Player1] " + msg("api_error", "HTTP 404"));

        server.run("/ai ban Player2", "[Server]");
        server.run("Player2: /ai 你好", "[Player2] " + msg("banned"));

        server.run("/ai config set maxRequestsPerWindow 1", "[Server]");
        // The first question uses the one allowed request whatever its outcome (baseUrl still
        // points at /v2); the second is refused.
        server.run("Player1: /ai 你好", "[Player1]");
        server.run("Player1: /ai 你好", "[Player1] " + msg("rate_limited"));
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', textBlock = """
            chatgpt              | tools {"type":"web_search","web_search_options":{}}
            openai_tools         | tools {"type":"web_search","web_search_options":{}}
            deepseek             | tools {"type":"web_search"}
            doubao               | tools {"type":"web_search"}
            zhipu                | tools {"type":"web_search","web_search":{"enable":true}}
            ernie                | tools {"type":"web_search","web_search":{"enable":true}}
            qwen                 | enable_search=true
            search_field         | search=true
            search_enabled_field | search_enabled=true
            """)
    void eachWebSearchModeSendsItsDeclaration(String mode, String declaration) throws Exception {
        server.run("/ai config set apiKey sk-test", "[Server]");
        // The config_set echo confirms the mode was accepted before it is used.
        server.run("/ai config set webSearchMode " + mode, "[Server] " + msg("config_set", "webSearchMode", mode));
        // With webSearchEnabled still false, no declaration is sent whatever the mode.
        server.run("Player1: /ai 天气", "联网搜索：无");
        server.run("/ai config set webSearchEnabled true", "[Server]");
        server.run("Player1: /ai 天气", "联网搜索：" + declaration);
    }
}
