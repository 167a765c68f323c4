package com.mellevex.clans;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Starts the plug-in: creates the one ClanManager, sets ClanCommand as executor of /clan and
 * registers the ChatListener.
 */
public class Main extends JavaPlugin {

    private ClanManager clanManager;

    @Override
    public void onEnable() {
        // Made before the command and listener, so getClanManager never gives them null.
        clanManager = new ClanManager(this);
        // plugin.yml must list the command clan.
        getCommand("clan").setExecutor(new ClanCommand(this));
        Bukkit.getPluginManager().registerEvents(new ChatListener(this), this);
    }

    public ClanManager getClanManager() {
        return clanManager;
    }
}
