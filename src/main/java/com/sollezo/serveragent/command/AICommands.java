/*
 * Registers the /ai command tree with Brigadier when the command-registration event fires, and
 * maps each subcommand to a handler that replies to the sender. Handlers return 1 on success and 0
 * on failure as the command result. Questions go to the request queue, config changes and reloads
 * go to ConfigManager, and bans go to the BanManager singleton, which must already be initialized
 * when ban or unban runs. Status reads the live config values and the queue size.
 */
package com.sollezo.serveragent.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.sollezo.serveragent.Config;
import com.sollezo.serveragent.ban.BanManager;
import com.sollezo.serveragent.config.ConfigManager;
import com.sollezo.serveragent.queue.AIRequestManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Registers the /ai command tree.
 */
public final class AICommands {

    private AICommands() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // A first word that matches one of the literals below is routed to that literal, so "/ai
        // status" runs status. Any other text falls through to the trailing greedy content
        // argument and is treated as a question.
        dispatcher.register(Commands.literal("ai")
            // /ai ask [<content>] → route to ask with content, or empty (shows error)
            .then(Commands.literal("ask")
                .executes(ctx -> ask(ctx.getSource(), ""))
                .then(Commands.argument("content", StringArgumentType.greedyString())
                    .executes(ctx -> ask(ctx.getSource(), StringArgumentType.getString(ctx, "content")))))
            // /ai reload (OP only)
            .then(Commands.literal("reload")
                .requires(src -> src.hasPermission(2))
                .executes(ctx -> reload(ctx.getSource())))
            // /ai config set <key> <value> (OP only)
            .then(Commands.literal("config")
                .then(Commands.literal("set")
                    .requires(src -> src.hasPermission(2))
                    .then(Commands.argument("key", StringArgumentType.word())
                        .then(Commands.argument("value", StringArgumentType.greedyString())
                            .executes(ctx -> setConfig(ctx.getSource(),
                                StringArgumentType.getString(ctx, "key"),
                                StringArgumentType.getString(ctx, "value")))))))
            // /ai ban <player> (OP only)
            .then(Commands.literal("ban")
                .requires(src -> src.hasPermission(2))
                .then(Commands.argument("player", StringArgumentType.word())
                    .executes(ctx -> ban(ctx.getSource(),
                        StringArgumentType.getString(ctx, "player")))))
            // /ai unban <player> (OP only)
            .then(Commands.literal("unban")
                .requires(src -> src.hasPermission(2))
                .then(Commands.argument("player", StringArgumentType.word())
                    .executes(ctx -> unban(ctx.getSource(),
                        StringArgumentType.getString(ctx, "player")))))
            // /ai status
            .then(Commands.literal("status")
                .executes(ctx -> status(ctx.getSource())))
            // /ai <content>
            .then(Commands.argument("content", StringArgumentType.greedyString())
                .executes(ctx -> ask(ctx.getSource(), StringArgumentType.getString(ctx, "content"))))
            // /ai (help)
            .executes(ctx -> help(ctx.getSource())));
    }

    // ── /ai ask / /ai <content> ────────────────────────────────────────────────

    private static int ask(CommandSourceStack source, String content) {
        ServerPlayer player;
        try {
            // Console and command-block sources have no player, so they get player_only and result
            // 0.
            player = source.getPlayerOrException();
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.translatable("severagent.msg.player_only"));
            return 0;
        }

        // Plain "/ai ask" arrives here with the empty string and gets ask_empty. Whitespace-only
        // content is rejected the same way.
        if (content == null || content.isBlank()) {
            source.sendFailure(Component.translatable("severagent.msg.ask_empty"));
            return 0;
        }

        // Only the trimmed text is queued, so "  hi  " is submitted as "hi".
        AIRequestManager.get().submit(player, content.trim());
        return 1;
    }

    // ── /ai reload ─────────────────────────────────────────────────────────────

    private static int reload(CommandSourceStack source) {
        boolean ok = ConfigManager.reload();
        if (ok) {
            // Passing true lets the confirmation also reach other operators and the server log.
            source.sendSuccess(() ->
                Component.translatable("severagent.msg.config_reloaded"), true);
            return 1;
        } else {
            source.sendFailure(
                Component.translatable("severagent.msg.config_reload_failed"));
            return 0;
        }
    }

    // ── /ai config set <key> <value> ───────────────────────────────────────────

    private static int setConfig(CommandSourceStack source, String key, String value) {
        // ConfigManager.set returns null on success and an error text otherwise. That text is sent
        // as a literal, not as a translation key.
        String error = ConfigManager.set(key, value);
        if (error == null) {
            // The API key is masked, as the message also reaches other operators and the server log.
            source.sendSuccess(() -> Component.translatable("severagent.msg.config_set", key,
                "apiKey".equals(key) ? "******" : value), true);
            return 1;
        } else {
            source.sendFailure(Component.literal(error));
            return 0;
        }
    }

    // ── /ai ban <player> ───────────────────────────────────────────────────────

    private static int ban(CommandSourceStack source, String playerName) {
        if (playerName == null || playerName.isBlank()) {
            source.sendFailure(Component.translatable("severagent.msg.ban_empty"));
            return 0;
        }
        // The ban check ignores case, so banning "Steve" when "steve" is listed returns false and
        // reports already_banned.
        boolean added = BanManager.get().ban(playerName);
        if (added) {
            source.sendSuccess(() ->
                Component.translatable("severagent.msg.ban_success", playerName), true);
            return 1;
        } else {
            source.sendFailure(
                Component.translatable("severagent.msg.already_banned", playerName));
            return 0;
        }
    }

    // ── /ai unban <player> ─────────────────────────────────────────────────────

    private static int unban(CommandSourceStack source, String playerName) {
        if (playerName == null || playerName.isBlank()) {
            source.sendFailure(Component.translatable("severagent.msg.unban_empty"));
            return 0;
        }
        // Removal also ignores case, so "/ai unban STEVE" removes a stored "Steve".
        boolean removed = BanManager.get().unban(playerName);
        if (removed) {
            source.sendSuccess(() ->
                Component.translatable("severagent.msg.unban_success", playerName), true);
            return 1;
        } else {
            source.sendFailure(
                Component.translatable("severagent.msg.not_banned", playerName));
            return 0;
        }
    }

    // ── /ai status ─────────────────────────────────────────────────────────────

    private static int status(CommandSourceStack source) {
        // The message is built once, before the supplier, from the config values current at this
        // moment. A blank API key shows the cross mark instead of the check mark.
        Component message = Component.translatable("severagent.msg.status",
            !Config.API_KEY.get().isBlank() ? "✓" : "✗ (未配置)",
            Config.MODEL.get(),
            Config.MAX_REQUESTS_PER_WINDOW.get(),
            Config.WINDOW_MINUTES.get(),
            Config.COOLDOWN_SECONDS.get(),
            AIRequestManager.get().queueSize());
        // Passing false keeps the status reply to the sender only, with no broadcast to operators
        // and no log entry.
        source.sendSuccess(() -> message, false);
        return 1;
    }

    // ── /ai (help) ─────────────────────────────────────────────────────────────

    private static int help(CommandSourceStack source) {
        // Bare "/ai" with no further words lands here.
        source.sendSuccess(() ->
            Component.translatable("severagent.msg.help"), false);
        return 1;
    }
}
