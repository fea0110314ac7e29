// Stand-in for Minecraft's client (not served here): the signed-in user, by name only.
package net.minecraft.client;

public class User {
    private final String name;

    public User(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
