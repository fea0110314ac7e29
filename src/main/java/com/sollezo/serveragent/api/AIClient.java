/*
 * Builds one chat-completions request from a system prompt and the player's text, optionally adds
 * a web-search declaration in the shape the configured mode selects, posts it with a bearer key
 * and turns the JSON reply into an AIResult of answer and reasoning. ask drives the whole path and
 * calls declareWebSearch, message, parseObject and text as helpers. Timeouts, non-2xx statuses and
 * replies without choices become ApiException, while other I/O errors propagate. One HttpClient is
 * shared by every call.
 */
package com.sollezo.serveragent.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.time.Duration;

/**
 * OpenAI 兼容的聊天补全客户端：发送系统提示词与玩家问题，按配置声明联网搜索，返回回答与思考过程。
 */
public final class AIClient {
    /**
     * One client for all requests; the timeout is set on each request instead.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private AIClient() {}

    /** 失败时抛出 {@link ApiException}，其消息会展示给玩家。 */
    public static AIResult ask(String apiKey, String baseUrl, String model, int timeoutSeconds,
                               String systemPrompt, String userContent,
                               boolean webSearchEnabled, String webSearchMode)
            throws ApiException, IOException, InterruptedException {
        JsonObject body = new JsonObject();
        body.addProperty("model", model);
        JsonArray messages = new JsonArray();
        messages.add(message("system", systemPrompt));
        messages.add(message("user", userContent));
        body.add("messages", messages);
        // With search off, the body holds only model and messages.
        if (webSearchEnabled) {
            declareWebSearch(body, webSearchMode);
        }

        // baseUrl must be the full endpoint, such as .../v1/chat/completions, because nothing is
        // appended to it.
        HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl))
                .timeout(Duration.ofSeconds(timeoutSeconds))
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + apiKey)
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                .build();
        HttpResponse<String> response;
        try {
            response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (HttpTimeoutException e) {
            throw new ApiException("请求超时（" + timeoutSeconds + " 秒）");
        }

        // The body is parsed before the status check so that an error reply's message can be
        // shown. A body that is not JSON, or not an object, gives null.
        JsonObject json = parseObject(response.body());
        // Any status outside 200–299 fails. For example, 401 with {"error":{"message":"Incorrect
        // API key provided"}} becomes "HTTP 401：Incorrect API key provided", and a 404 without a
        // JSON body becomes just "HTTP 404".
        if (response.statusCode() / 100 != 2) {
            String error = json != null && json.get("error") instanceof JsonObject err && err.has("message")
                    ? "：" + err.get("message").getAsString() : "";
            throw new ApiException("HTTP " + response.statusCode() + error);
        }
        // A 2xx reply still fails unless it has a non-empty choices array; only the first choice
        // is read.
        if (json == null || !(json.get("choices") instanceof JsonArray choices) || choices.isEmpty()) {
            throw new ApiException("AI 服务返回的数据中没有 choices");
        }
        // choices[0] must be an object. A missing message gives null, which text turns into empty
        // strings.
        JsonObject reply = choices.get(0).getAsJsonObject().getAsJsonObject("message");
        String reasoning = text(reply, "reasoning_content");
        // Reasoning falls back to the reasoning key only when reasoning_content is absent,
        // non-primitive or empty.
        return new AIResult(text(reply, "content"), reasoning.isEmpty() ? text(reply, "reasoning") : reasoning);
    }

    /** 按 webSearch.mode 的预设声明联网搜索，见 Config 中该项的注释。 */
    private static void declareWebSearch(JsonObject body, String mode) {
        JsonObject tool = new JsonObject();
        tool.addProperty("type", "web_search");
        // mode must not be null, because a switch on a String throws on null.
        switch (mode) {
            // For example, chatgpt sends tools [{"type":"web_search","web_search_options":{}}].
            case "chatgpt", "openai_tools" -> tool.add("web_search_options", new JsonObject());
            case "zhipu", "ernie" -> {
                JsonObject webSearch = new JsonObject();
                webSearch.addProperty("enable", true);
                tool.add("web_search", webSearch);
            }
            // These three modes set a top-level flag and return before any tools array is added.
            case "qwen" -> {
                body.addProperty("enable_search", true);
                return;
            }
            case "search_field" -> {
                body.addProperty("search", true);
                return;
            }
            case "search_enabled_field" -> {
                body.addProperty("search_enabled", true);
                return;
            }
            // Any other mode, unknown ones included, sends the bare {"type":"web_search"} tool.
            default -> {
                // deepseek、doubao：只声明工具类型
            }
        }
        JsonArray tools = new JsonArray();
        tools.add(tool);
        body.add("tools", tools);
    }

    private static JsonObject message(String role, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("role", role);
        message.addProperty("content", content);
        return message;
    }

    private static JsonObject parseObject(String body) {
        try {
            // A parse error, an array or a primitive all give null, so callers need only one null
            // check.
            return JsonParser.parseString(body) instanceof JsonObject object ? object : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        // Absent keys, JSON null, objects and arrays all read as an empty string; numbers and
        // booleans come back as text.
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }

    /** 调用 AI 服务失败，消息为可直接展示给玩家的简短说明。 */
    public static class ApiException extends Exception {
        public ApiException(String message) {
            super(message);
        }
    }
}
