/*
 * Holds the limits shared by every player. tryAcquire counts accepted submissions in a sliding
 * time window, and awaitCooldown spaces the real API calls. Both share one monitor, and the
 * cooldown uses lock.wait, which releases it, so submissions on the server thread are not held up
 * during the pause. Limits are read from Config on each call.
 */
package com.sollezo.serveragent.queue;

import com.sollezo.serveragent.Config;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 全服速率限制：滑动窗口内最大请求数 + 相邻请求之间的最小间隔（冷却）。
 * - tryAcquire()：入队前快速限流判断（窗口计数）
 * - awaitCooldown()：工作线程调 API 前等待冷却，不阻塞服务器主线程
 */
public final class RateLimiter {
    private final Object lock = new Object();
    private final Deque<Long> requestTimes = new ArrayDeque<>();
    /**
     * Zero makes the first elapsed time huge, so the first call waits for nothing.
     */
    private long lastCallAt = 0L;

    /**
     * 尝试获取一次请求额度，在入队时调用。
     *
     * @return true 表示未超限（时间戳已记入窗口）；false 表示应拒绝本次请求
     */
    public boolean tryAcquire() {
        synchronized (lock) {
            long now = System.currentTimeMillis();
            // Values below 1 are raised to 1, so the window is at least one minute and allows at
            // least one request.
            int windowMinutes = Math.max(1, Config.WINDOW_MINUTES.get());
            int maxPerWindow = Math.max(1, Config.MAX_REQUESTS_PER_WINDOW.get());
            long windowMillis = windowMinutes * 60_000L;

            // Example with a one-minute window and limit 3, calls at 0 s, 10 s and 20 s, now 60 s:
            // the 0 s stamp is exactly one window old and is evicted, leaving 2, so this request
            // is accepted.
            while (!requestTimes.isEmpty() && requestTimes.peekFirst() <= now - windowMillis) {
                requestTimes.pollFirst();
            }
            // Rejected attempts are not recorded, so retrying does not push the window further
            // out.
            if (requestTimes.size() >= maxPerWindow) {
                return false;
            }
            requestTimes.addLast(now);
            return true;
        }
    }

    /**
     * 冷却等待：保证相邻两次真实 API 调用之间至少间隔 COOLDOWN_SECONDS 秒。
     * 在工作线程中调用，不会阻塞服务器 tick 线程。
     */
    public void awaitCooldown() {
        long cooldownMillis = Math.max(0L, Config.COOLDOWN_SECONDS.get() * 1000L);
        synchronized (lock) {
            long waitMillis = cooldownMillis - (System.currentTimeMillis() - lastCallAt);
            if (waitMillis > 0) {
                try {
                    // If interrupted, the flag is restored and the call goes ahead without
                    // finishing the wait.
                    lock.wait(waitMillis);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
            }
            // Stamped after any wait, so the spacing is measured between the starts of successive
            // calls.
            lastCallAt = System.currentTimeMillis();
        }
    }

    /** 清空窗口记录与冷却时间。 */
    public void reset() {
        synchronized (lock) {
            requestTimes.clear();
            lastCallAt = 0L;
        }
    }
}
