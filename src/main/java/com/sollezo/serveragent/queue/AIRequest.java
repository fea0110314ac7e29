/*
 * Pairs the requesting player with their message text for the worker queue.
 */
package com.sollezo.serveragent.queue;

import net.minecraft.server.level.ServerPlayer;

public record AIRequest(ServerPlayer player, String content) {
}
