// Stand-in for Minecraft's dedicated server (not served here): the server thread, the command dispatcher,
// the players who have joined, and the console, where every message is printed as one line "[NAME] text".
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MinecraftServer {
    private static final Pattern PLAYER_INPUT = Pattern.compile("(\\w+): (/.*)");

    private final ExecutorService serverThread = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Server thread");
        thread.setDaemon(true);
        return thread;
    });
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final Map<String, ServerPlayer> players = new HashMap<>();
    private final List<String> operators;
    private final PrintStream console;

    public MinecraftServer(List<String> operators, PrintStream console) {
        this.operators = operators;
        this.console = console;
    }

    public CommandDispatcher<CommandSourceStack> getCommands() {
        return commands;
    }

    /** Runs the task on the server thread; once the server has stopped, tasks are dropped. */
    public void execute(Runnable task) {
        if (!serverThread.isShutdown()) {
            serverThread.execute(task);
        }
    }

    public void stop() {
        serverThread.shutdown();
    }

    public void sendSystemMessage(Component message) {
        print("Server", message);
    }

    public void print(String name, Component message) {
        console.println("[" + name + "] " + message.getString().replace("\n", "\\n"));
    }

    /**
     * Runs one console line on the server thread and waits for it: "NAME: /ai ..." is typed by player NAME,
     * who joins on first use, anything else by the console.
     */
    public void handleConsoleInput(String line) throws Exception {
        serverThread.submit(() -> {
            Matcher input = PLAYER_INPUT.matcher(line);
            boolean byPlayer = input.matches();
            CommandSourceStack source = byPlayer
                    ? new CommandSourceStack(this, players.computeIfAbsent(input.group(1),
                            name -> new ServerPlayer(this, new GameProfile(name))), operators.contains(input.group(1)) ? 4 : 0)
                    : new CommandSourceStack(this, null, 4);
            try {
                commands.execute((byPlayer ? input.group(2) : line).replaceFirst("^/", ""), source);
            } catch (CommandSyntaxException e) {
                source.sendFailure(Component.literal(e.getMessage()));
            }
            return null;
        }).get();
    }
}
