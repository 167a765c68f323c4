// Stand-in for the Bukkit server API: a player of the stand-in server, known by name and UUID.
package org.bukkit.entity;

import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender, OfflinePlayer {
    private final String name;
    private final UUID id;
    private final Consumer<String> out;
    private boolean online;

    /** out receives each message sent to this player. */
    public Player(String name, UUID id, Consumer<String> out) {
        this.name = name;
        this.id = id;
        this.out = out;
    }

    @Override
    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public void sendMessage(String message) {
        out.accept(message);
    }
}
