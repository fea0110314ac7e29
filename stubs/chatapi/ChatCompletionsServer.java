// Stand-in for an OpenAI-compatible chat-completions service (none can be reached here): listens on
// 127.0.0.1:PORT for POST /v1/chat/completions, checks "Authorization: Bearer KEY", and answers with a reply
// computed from the request: the model, the user's text, the web-search declaration, and the player that the
// system prompt names. Start: PORT KEY.
package chatapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ChatCompletionsServer {
    private static final Pattern PLAYER = Pattern.compile("玩家ID是 ?(\\w+)");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Chat stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/v1/chat/completions");
    }

    /** Port 0 takes a free port. */
    public static HttpServer start(int port, String apiKey) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/chat/completions", exchange -> {
            // Only the bearer header is checked. Any model name gets a 200 answer, unlike OpenAI's
            // API, which answers an unknown model with an error.
            boolean authorized = ("Bearer " + apiKey).equals(exchange.getRequestHeaders().getFirst("Authorization"));
            JsonObject request = JsonParser.parseString(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            byte[] body = (authorized ? answer(request) : error("Incorrect API key provided")).toString()
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(authorized ? 200 : 401, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static JsonObject answer(JsonObject request) {
        String system = "", user = "";
        for (JsonElement element : request.getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            if (message.get("role").getAsString().equals("system")) {
                system = message.get("content").getAsString();
            } else {
                user = message.get("content").getAsString();
            }
        }
        Matcher player = PLAYER.matcher(system);
        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        message.addProperty("content", "模型 " + request.get("model").getAsString() + " 收到了你的问题。\n问题："
                + user + "\n联网搜索：" + webSearch(request));
        message.addProperty("reasoning_content", player.find()
                ? "系统提示词说提问的玩家是 " + player.group(1) + "。" : "系统提示词没有指明玩家。");
        JsonObject choice = new JsonObject();
        choice.add("message", message);
        JsonArray choices = new JsonArray();
        choices.add(choice);
        // The reply carries only choices[0].message; OpenAI's API also sends fields such as id,
        // usage and finish_reason, which this stub leaves out.
        JsonObject response = new JsonObject();
        response.add("choices", choices);
        return response;
    }

    /** Which web-search declaration the request holds, or 无. */
    private static String webSearch(JsonObject request) {
        if (request.get("tools") instanceof JsonArray tools) {
            for (JsonElement tool : tools) {
                if (tool.getAsJsonObject().get("type").getAsString().equals("web_search")) {
                    return "tools " + tool;
                }
            }
        }
        for (String field : List.of("enable_search", "search", "search_enabled")) {
            if (request.has(field)) {
                return field + "=" + request.get(field);
            }
        }
        return "无";
    }

    private static JsonObject error(String text) {
        JsonObject error = new JsonObject();
        error.addProperty("message", text);
        JsonObject response = new JsonObject();
        response.add("error", error);
        return response;
    }
}
