// Stand-in for the Bukkit server API: answers from the running StandInServer.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static StandInServer server;

    private Bukkit() {
    }

    /** An online player, the name's case ignored. */
    public static Player getPlayer(String name) {
        // Whole names only, unlike Bukkit, which also matches a name prefix.
        for (Player player : server.players.values()) {
            if (player.isOnline() && player.getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    /** An online player, or null. */
    public static Player getPlayer(UUID id) {
        Player player = server.players.get(id);
        return player != null && player.isOnline() ? player : null;
    }

    /** A player known to this run, or one with no name. */
    public static OfflinePlayer getOfflinePlayer(UUID id) {
        return server.players.getOrDefault(id, new Player(null, id, null));
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }
}
