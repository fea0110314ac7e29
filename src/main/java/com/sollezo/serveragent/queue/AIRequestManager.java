/*
 * Takes player questions, turns some away at once (ban, blank API key, full rate window) with a
 * message to the player, and queues the rest. A single daemon worker thread takes requests in
 * arrival order, waits out the cooldown, calls AIClient with settings read from Config at call
 * time, and formats the reply into chunks. Every message to a player goes through server.execute,
 * so sending happens on the server thread while network work stays on the worker. The worker is
 * started on demand and ends after about one idle second. workerLock and the running flag
 * coordinate starting and stopping with submit.
 */
package com.sollezo.serveragent.queue;

import com.sollezo.serveragent.Config;
import com.sollezo.serveragent.SeverAgent;
import com.sollezo.serveragent.api.AIClient;
import com.sollezo.serveragent.api.AIResult;
import com.sollezo.serveragent.ban.BanManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * AI 请求管理器：内部 FIFO 队列 + 后台顺序处理 + 速率限制。
 * 每个请求在后台线程中完成 HTTP 调用，结果回调切回服务器主线程发送给玩家。
 */
public final class AIRequestManager {
    /**
     * One shared instance, so the queue, limiter and worker state are common to every caller of
     * get().
     */
    private static final AIRequestManager INSTANCE = new AIRequestManager();

    private final BlockingQueue<AIRequest> queue = new LinkedBlockingQueue<>();
    private final RateLimiter rateLimiter = new RateLimiter();
    private final Object workerLock = new Object();
    private Thread worker;
    /**
     * Read by the worker loop without holding the lock, hence volatile; every write to it happens
     * inside workerLock.
     */
    private volatile boolean running = false;

    private AIRequestManager() {
    }

    public static AIRequestManager get() {
        return INSTANCE;
    }

    public int queueSize() {
        return queue.size();
    }

    /** 提交一条 AI 请求。可能因封禁/未配置 API Key/限流被直接拒绝并通知玩家。 */
    public void submit(ServerPlayer player, String content) {
        String name = player.getGameProfile().getName();
        if (BanManager.get().isBanned(name)) {
            tell(player, Component.translatable("severagent.msg.banned"));
            return;
        }
        if (Config.API_KEY.get().isBlank()) {
            tell(player, Component.translatable("severagent.msg.no_api_key"));
            return;
        }
        // tryAcquire records a timestamp when it succeeds, so it runs last: a banned player or a
        // missing key never uses up a window slot.
        if (!rateLimiter.tryAcquire()) {
            tell(player, Component.translatable("severagent.msg.rate_limited"));
            return;
        }
        // The request is queued before ensureWorker runs, so a worker about to exit either finds
        // it in the queue or is replaced by a fresh worker once it releases the lock.
        queue.add(new AIRequest(player, content));
        ensureWorker();
    }

    private void ensureWorker() {
        // 仅在没有运行中的 worker 时才创建一个
        synchronized (workerLock) {
            if (!running) {
                running = true;
                worker = new Thread(this::runWorker, "SeverAgent-AI-Worker");
                worker.setDaemon(true);
                worker.start();
            }
        }
    }

    private void runWorker() {
        while (running) {
            AIRequest req;
            try {
                // A timed poll instead of take lets an idle worker notice the empty queue and end.
                req = queue.poll(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            if (req == null) {
                // 队列空闲超过 1s：再次检查后决定是否退出，避免与 submit 竞争丢请求
                synchronized (workerLock) {
                    if (queue.isEmpty()) {
                        running = false;
                        return;
                    }
                }
                continue;
            }
            // Requests are processed one at a time, so a slow or timed-out API call delays every
            // request queued behind it.
            process(req);
        }
    }

    private void process(AIRequest req) {
        ServerPlayer player = req.player();
        // Players who left while waiting are dropped before the cooldown, so they use up no API
        // call.
        if (isGone(player)) {
            return;
        }
        // 在后台线程执行冷却等待与网络调用，绝不阻塞服务器主线程
        rateLimiter.awaitCooldown();

        String name = player.getGameProfile().getName();
        // String.replace substitutes every occurrence of the literal {player_name} token.
        String systemPrompt = Config.SYSTEM_PROMPT.get().replace("{player_name}", name);
        String userContent = req.content();

        AIResult result;
        try {
            // Config is read per request, so changed settings take effect from the next request
            // onward.
            result = AIClient.ask(
                    Config.API_KEY.get(),
                    Config.API_BASE_URL.get(),
                    Config.MODEL.get(),
                    Config.TIMEOUT_SECONDS.get(),
                    systemPrompt,
                    userContent,
                    Config.WEB_SEARCH_ENABLED.get(),
                    Config.WEB_SEARCH_MODE.get());
        } catch (Exception e) {
            SeverAgent.LOGGER.error("AI request failed for player {}", name, e);
            // Only an ApiException's message is shown to the player; any other exception gets a
            // fixed generic line, with details only in the server log.
            String friendly = (e instanceof AIClient.ApiException apiEx)
                    ? apiEx.getMessage()
                    : "服务器内部错误，请查看服务器日志。";
            tell(player, Component.translatable("severagent.msg.api_error", friendly));
            return;
        }

        StringBuilder reply = new StringBuilder();
        if (Config.SHOW_THINKING.get() && !result.reasoning().isBlank()) {
            reply.append("【思考过程】\n").append(result.reasoning()).append("\n\n【回答】\n");
        }
        // Blank content is replaced with a placeholder, so the player always receives at least one
        // line.
        reply.append(result.content().isBlank() ? "（AI 未返回有效内容）" : result.content());

        sendReply(player, reply.toString());
    }

    /** 将回复按长度分段并以 {@code [AI]} 前缀发送，尽量在换行处断开。 */
    private void sendReply(ServerPlayer player, String message) {
        // Chunks are never shorter than 100 characters, whatever the config says.
        int max = Math.max(100, Config.MAX_MESSAGE_LENGTH.get());
        int length = message.length();
        int start = 0;
        while (start < length) {
            int end = Math.min(start + max, length);
            if (end < length) {
                // 已满一段且还有余量：先尝试在换行处断开
                if (message.charAt(end) != '\n') {
                    int nl = message.lastIndexOf('\n', end);
                    // Example with max 100 and a 250-character message: end is 100; if the last
                    // newline before it is at 80, then 80 > 50 and the chunk ends at 80; if it is
                    // at 40, it is not past the halfway mark and the cut stays at 100. With no
                    // newline, lastIndexOf gives -1 and the hard cut is kept.
                    if (nl > start + (max / 2)) {
                        end = nl;
                    }
                }
            }
            // Because start becomes end, a chunk split at a newline leaves that newline as the
            // first character of the next chunk.
            String chunk = message.substring(start, end);
            tell(player, Component.literal("[AI] ")
                    .withStyle(ChatFormatting.GREEN)
                    .append(Component.literal(chunk)));
            if (end == length) {
                break;
            }
            start = end;
        }
    }

    /** 将消息切回服务器主线程发送（线程安全）。 */
    private void tell(ServerPlayer player, Component message) {
        MinecraftServer server = player.server;
        // With no server reference the message is silently dropped.
        if (server == null) {
            return;
        }
        // The disconnect check is repeated on the server thread because the player may leave
        // between scheduling and execution.
        server.execute(() -> {
            if (!isGone(player)) {
                player.sendSystemMessage(message);
            }
        });
    }

    private static boolean isGone(ServerPlayer player) {
        return player == null || player.connection == null || player.hasDisconnected();
    }
}
