package com.mellevex.clans;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Adds the clan tag to public chat for players stored under a clan in clans.yml; players without a
 * clan keep the format unchanged.
 */
public class ChatListener implements Listener {

    private Main plugin;

    public ChatListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        ClanManager manager = plugin.getClanManager();
        
        // The id is read once: chat runs off the main thread, so the player may leave the clan
        // between two reads.
        String clanID = manager.getClanID(player);
        if (clanID != null) {
            // Formato: [CLANID] delante del formato existente, solo agregamos el Clan
            String prefix = ChatColor.GRAY + "[" + ChatColor.AQUA + clanID.toUpperCase() + ChatColor.GRAY + "] ";
            // The tag is prepended to the existing format, so the %1$s/%2$s placeholders already
            // in it are still filled by the server.
            event.setFormat(prefix + event.getFormat());
        }
    }
}
