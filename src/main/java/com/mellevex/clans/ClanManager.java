package com.mellevex.clans;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Keeps all clan data in clans.yml: clans.<lowercase id> holds displayname, owner and members, and
 * players.<uuid> maps each member to the clan id. getClanID, which the async chat listener calls,
 * and the methods that change clans are synchronized.
 */
public class ClanManager {
    private Main plugin;
    private File file;
    private FileConfiguration config;
    private volatile String latest;

    public ClanManager(Main plugin) {
        this.plugin = plugin;
        setup();
    }

    public void setup() {
        // The data folder must exist before createNewFile, or the file cannot be created.
        if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdir();
        file = new File(plugin.getDataFolder(), "clans.yml");
        if (!file.exists()) {
            try { file.createNewFile(); 
            } catch (IOException e) { 
                e.printStackTrace(); 
            }
        }
        // If creating the file failed, loadConfiguration still returns an empty configuration, so
        // the plugin starts with no clans.
        config = YamlConfiguration.loadConfiguration(file);
    }

    public void save() {
        // Config is turned into text on the main thread, where it is changed, and only the file is
        // written off the main thread so disk writes do not stall the server. Writes take turns and
        // each writes the latest text, so an older save cannot overwrite a newer one.
        latest = config.saveToString();
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            synchronized (file) {
                try { 
                    Files.writeString(file.toPath(), latest); 
                } catch (IOException e) { 
                    e.printStackTrace(); 
                }
            }
        });
    }

    public boolean clanExists(String clanName) {
        if (clanName == null) return false; 
        return config.contains("clans." + clanName.toLowerCase());
    }

    public boolean hasClan(Player player) {
        // The null check treats a key that was set to null as not in a clan.
        return config.contains("players." + player.getUniqueId().toString()) && config.getString("players." + player.getUniqueId().toString()) != null;
    }

    // Retorna el ID (Nombre) del clan del jugador
    public synchronized String getClanID(Player player) {
        return config.getString("players." + player.getUniqueId().toString());
    }

    public boolean isOwner(Player player) {
        String clanID = getClanID(player);
        if (clanID == null) return false; 
        String ownerUUID = config.getString("clans." + clanID + ".owner");
        return player.getUniqueId().toString().equals(ownerUUID);
    }

    public String getClanOwnerUUID(String clanID) { return config.getString("clans." + clanID + ".owner"); }
    /**
     * getStringList returns an empty list for a missing path, so callers can loop over it without
     * a null check.
     */
    public List<String> getClanMembers(String clanID) { return config.getStringList("clans." + clanID + ".members"); }

    // Crea un clan con el jugador como dueño y único miembro
    public synchronized void createClan(Player player, String clanName) {
        // The clan is stored under the lower-case name so that clanExists, which lower-cases,
        // finds it; the typed case is kept in displayname.
        String id = clanName.toLowerCase();
        List<String> members = new ArrayList<>();
        members.add(player.getUniqueId().toString());
        config.set("clans." + id + ".displayname", clanName);
        config.set("clans." + id + ".owner", player.getUniqueId().toString());
        config.set("clans." + id + ".members", members);
        config.set("players." + player.getUniqueId().toString(), id);
        save();
    }

    public synchronized void addMember(String clanID, Player player) {
        // getStringList returns a fresh list, so the new member must be written back with set.
        List<String> members = config.getStringList("clans." + clanID + ".members");
        members.add(player.getUniqueId().toString());
        config.set("clans." + clanID + ".members", members);
        config.set("players." + player.getUniqueId().toString(), clanID);
        save();
    }

    public synchronized void leaveClan(Player player) {
        String clanID = getClanID(player);
        if (clanID == null) return;
        List<String> members = config.getStringList("clans." + clanID + ".members");
        members.remove(player.getUniqueId().toString());
        config.set("players." + player.getUniqueId().toString(), null);
        
        // Runs after this player was removed from members, so when the owner leaves only the
        // remaining members are cleared and told.
        if (config.getString("clans." + clanID + ".owner").equals(player.getUniqueId().toString())) {
            // Disolver clan completo
            for (String m : members) {
                config.set("players." + m, null);
                Player memberPlayer = Bukkit.getPlayer(UUID.fromString(m));
                if (memberPlayer != null && memberPlayer.isOnline()) {
                    memberPlayer.sendMessage(ChatColor.RED + "The clan owner left and the clan was disbanded.");
                }
            }
            // Setting the section to null removes the whole clan, including owner and displayname.
            config.set("clans." + clanID, null);
        } else {
            config.set("clans." + clanID + ".members", members);
        }
        save();
    }
}
