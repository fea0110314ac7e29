// Stand-in for Minecraft (not served here): a player on the server stand-in; what reaches the player is
// printed on the console. Players of the stand-in stay connected.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class ServerPlayer {
    public final MinecraftServer server;
    /** The player's network link; the stand-in has none to model, only that it is there. */
    public final Object connection = new Object();
    private final GameProfile gameProfile;

    public ServerPlayer(MinecraftServer server, GameProfile gameProfile) {
        this.server = server;
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public boolean hasDisconnected() {
        return false;
    }

    public void sendSystemMessage(Component message) {
        server.print(gameProfile.getName(), message);
    }
}
