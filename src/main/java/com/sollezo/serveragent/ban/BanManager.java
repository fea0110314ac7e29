/*
 * Keeps a process-wide set of banned player names. The set is loaded once from a JSON array file
 * when init builds the instance, and the whole file is rewritten after every change that actually
 * alters the set. Callers must run init before get. A later init replaces the instance and
 * re-reads the file.
 */
package com.sollezo.serveragent.ban;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sollezo.serveragent.SeverAgent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Persists the set of banned players to a JSON file in the server's
 * config directory. Names are compared case-insensitively.
 * Thread-safe via synchronized methods.
 */
public final class BanManager {

    private static BanManager INSTANCE;

    public static BanManager get() {
        if (INSTANCE == null) {
            throw new IllegalStateException("BanManager has not been initialized");
        }
        return INSTANCE;
    }

    public static void init(Path configDir) {
        INSTANCE = new BanManager(configDir);
    }

    private final Path file;
    /**
     * The case-insensitive ordering makes "Steve" and "steve" one entry. The spelling added first
     * is the one kept and saved.
     */
    private final TreeSet<String> banned = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    private BanManager(Path configDir) {
        this.file = configDir.resolve("severagent-bans.json");
        load();
    }

    public synchronized boolean isBanned(String playerName) {
        return banned.contains(playerName);
    }

    public synchronized boolean ban(String playerName) {
        // If save fails it is only logged, so the change still holds in memory and true is still
        // returned.
        boolean added = banned.add(playerName);
        if (added) {
            save();
        }
        return added;
    }

    public synchronized boolean unban(String playerName) {
        boolean removed = banned.remove(playerName);
        if (removed) {
            save();
        }
        return removed;
    }

    public synchronized List<String> getBannedPlayers() {
        // Returns a copy in case-insensitive sorted order, so callers can iterate it without
        // holding the lock.
        return new ArrayList<>(banned);
    }

    public Path getFile() {
        return file;
    }

    private void load() {
        try {
            if (Files.exists(file)) {
                String json = Files.readString(file);
                // A root that is not an array throws here, is caught below, and leaves the set
                // empty. Elements that are not primitives, such as nested objects or arrays, are
                // skipped. Numbers and booleans are kept in their string form.
                JsonArray arr = JsonParser.parseString(json).getAsJsonArray();
                for (JsonElement el : arr) {
                    if (el.isJsonPrimitive()) {
                        banned.add(el.getAsString());
                    }
                }
            }
        } catch (Exception e) {
            SeverAgent.LOGGER.error("Failed to load AI ban list from {}", file, e);
        }
    }

    private void save() {
        try {
            Files.createDirectories(file.getParent());
            JsonArray arr = new JsonArray();
            for (String name : banned) {
                arr.add(name);
            }
            String json = new GsonBuilder()
                    .setPrettyPrinting()
                    .create()
                    .toJson(arr);
            // Overwrites the whole file with the current set, in the same sorted order.
            Files.writeString(file, json);
        } catch (Exception e) {
            SeverAgent.LOGGER.error("Failed to save AI ban list to {}", file, e);
        }
    }
}
