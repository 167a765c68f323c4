/*
 * Handles the /clan subcommands for players: it branches on the first argument, checks the
 * player's input and clan state, and passes every lasting change to the ClanManager taken from the
 * plugin. Pending invites live only in the in-memory invites map, one per invited player UUID,
 * where a newer invite replaces an older one. An invite leaves the map when it is accepted, when
 * its clan turns out to be gone, or when its own 60-second timer fires. The clan id that
 * ClanManager returns is lower-case, so it is upper-cased wherever it is shown to players.
 */
package com.mellevex.clans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Each subcommand checks its preconditions in order and returns at the first one that fails, so
 * only one error message is sent.
 */
public class ClanCommand implements CommandExecutor {

    private Main plugin;

    // UUID Invitado, ID del Clan
    private HashMap<UUID, String> invites = new HashMap<>();

    public ClanCommand(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * Every path returns true, so Bukkit never falls back to printing the command's usage text.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console senders are turned away because every subcommand reads the sender's UUID and
        // clan.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        Player player = (Player) sender;
        ClanManager manager = plugin.getClanManager();

        // Si no hay argumentos, mostraremos la ayuda
        if (args.length == 0) {
            player.sendMessage(ChatColor.DARK_GRAY + "------[ " + ChatColor.AQUA + "Clan Commands" + ChatColor.DARK_GRAY + " ]------");
            player.sendMessage(ChatColor.AQUA + "/clan create <name>" + ChatColor.GRAY + " - Create a clan");
            player.sendMessage(ChatColor.AQUA + "/clan invite <player>" + ChatColor.GRAY + " - Invite someone");
            player.sendMessage(ChatColor.AQUA + "/clan accept" + ChatColor.GRAY + " - Accept an invite");
            player.sendMessage(ChatColor.AQUA + "/clan leave" + ChatColor.GRAY + " - Leave your clan");
            player.sendMessage(ChatColor.AQUA + "/clan info" + ChatColor.GRAY + " - View clan stats");
            player.sendMessage(ChatColor.AQUA + "/clan chat <msg>" + ChatColor.GRAY + " - Private clan chat");
            player.sendMessage(ChatColor.DARK_GRAY + "-----------------------------");
            return true;
        }

        // CREATE
        if (args[0].equalsIgnoreCase("create")) {
            if (args.length < 2) {
                player.sendMessage(ChatColor.RED + "Usage: /clan create <name>");
                return true;
            }
            if (manager.hasClan(player)) {
                player.sendMessage(ChatColor.RED + "You are already in a clan.");
                return true;
            }
            // Only the first word after create is used, so "/clan create Red Wolves" creates a
            // clan named Red.
            String clanName = args[1];
            if (clanName.length() > 10) {
                player.sendMessage(ChatColor.RED + "Clan name cannot exceed 10 characters.");
                return true;
            }
            // matches() must cover the whole string, so any space, underscore or accented letter
            // is rejected.
            if (!clanName.matches("^[a-zA-Z0-9]+$")) {
                player.sendMessage(ChatColor.RED + "Clan name can only contain letters and numbers.");
                return true;
            }
            // clanExists lower-cases the name, so "RED" is refused when "red" exists, while
            // displayname keeps the case the creator typed.
            if (manager.clanExists(clanName)) {
                player.sendMessage(ChatColor.RED + "This name is already taken.");
                return true;
            }
            manager.createClan(player, clanName);
            player.sendMessage(ChatColor.GREEN + "Clan " + clanName + " has been successfully created!");
        }
        // INVITE
        else if (args[0].equalsIgnoreCase("invite")) {
            if (!manager.hasClan(player)) {
                player.sendMessage(ChatColor.RED + "You are not in a clan.");
                return true;
            }
            // isOwner compares the player's UUID with clans.<id>.owner, so ordinary members cannot
            // invite.
            if (!manager.isOwner(player)) {
                player.sendMessage(ChatColor.RED + "Only the clan owner can invite other players!");
                return true;
            }
            if (args.length < 2) {
                player.sendMessage(ChatColor.RED + "Usage: /clan invite <player>");
                return true;
            }
            // Only online players can be found, so an offline player cannot be invited.
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                player.sendMessage(ChatColor.RED + "Player not found or offline.");
                return true;
            }
            if (target.getUniqueId().equals(player.getUniqueId())) {
                player.sendMessage(ChatColor.RED + "You cannot invite yourself!");
                return true;
            }
            // An earlier pending invite is not checked here, so a second invite replaces the
            // first.
            if (manager.hasClan(target)) {
                player.sendMessage(ChatColor.RED + "That player is already in a clan.");
                return true;
            }

            String clanID = new String(manager.getClanID(player));
            // Stores the lower-case id from players.<uuid>, the same key ClanManager uses under
            // clans, as a new String of its own, so that the timer below can tell this invite apart.
            invites.put(target.getUniqueId(), clanID);
            player.sendMessage(ChatColor.GREEN + "Invitation sent to " + target.getName() + ".");
            target.sendMessage(ChatColor.AQUA + "You have been invited to join the clan: " + clanID.toUpperCase());
            target.sendMessage(ChatColor.YELLOW + "Type " + ChatColor.WHITE + "/clan accept" + ChatColor.YELLOW + " to join!");

            // Expire invite after 60 seconds
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // The invite's own String is compared by identity, so that a newer invite, to this
                // clan or another, is not removed by the timer of an older one.
                if (invites.get(target.getUniqueId()) == clanID) {
                    // The lambda runs on the server thread 1200 ticks later, which is 60 seconds
                    // at 20 ticks a second.
                    invites.remove(target.getUniqueId());
                    // The entry is keyed by UUID, so it is removed even if the target went
                    // offline, and only the message needs them online.
                    if (target.isOnline()) {
                        target.sendMessage(ChatColor.RED + "Clan invitation expired.");
                    }
                }
            }, 1200L);
        }
        // ACCEPT
        else if (args[0].equalsIgnoreCase("accept")) {
            // This check comes before the invite lookup, so a player already in a clan keeps the
            // invite pending.
            if (manager.hasClan(player)) {
                player.sendMessage(ChatColor.RED + "Leave your current clan first.");
                return true;
            }
            if (!invites.containsKey(player.getUniqueId())) {
                player.sendMessage(ChatColor.RED + "You have no pending invites.");
                return true;
            }
            String clanID = invites.get(player.getUniqueId());
            // An owner leaving deletes clans.<id> in leaveClan, so an invite can point to a clan
            // that no longer exists and is dropped here.
            if (!manager.clanExists(clanID)) {
                player.sendMessage(ChatColor.RED + "This clan no longer exists!");
                invites.remove(player.getUniqueId());
                return true;
            }
            // addMember appends the UUID to the members list, maps players.<uuid> to the id and
            // saves, and only then is the invite cleared.
            manager.addMember(clanID, player);
            invites.remove(player.getUniqueId());
            player.sendMessage(ChatColor.GREEN + "Welcome to the clan!");
        }
        // LEAVE
        else if (args[0].equalsIgnoreCase("leave")) {
            if (!manager.hasClan(player)) {
                player.sendMessage(ChatColor.RED + "You are not in a clan.");
                return true;
            }
            // This must be read before leaveClan, which clears players.<uuid> and, for an owner,
            // the whole clan, after which isOwner would return false.
            boolean wasOwner = manager.isOwner(player);
            manager.leaveClan(player);
            if (wasOwner) {
                player.sendMessage(ChatColor.YELLOW + "You left the clan. Since you were the owner, the clan has been disbanded.");
            } else {
                player.sendMessage(ChatColor.YELLOW + "You left the clan.");
            }
        }
        // INFO
        else if (args[0].equalsIgnoreCase("info")) {
            if (!manager.hasClan(player)) {
                player.sendMessage(ChatColor.RED + "You are not in a clan.");
                return true;
            }

            // The id cannot be null here because hasClan has just checked the same players.<uuid>
            // key.
            String clanID = manager.getClanID(player);
            String ownerUUID = manager.getClanOwnerUUID(clanID);
            List<String> memberUUIDs = manager.getClanMembers(clanID);

            player.sendMessage(ChatColor.DARK_GRAY + "---[ " + ChatColor.AQUA + clanID.toUpperCase() + ChatColor.DARK_GRAY + " ]---");

            // Obtener el nickname del dueño a partir de su UUID
            OfflinePlayer owner = Bukkit.getOfflinePlayer(UUID.fromString(ownerUUID));
            player.sendMessage(ChatColor.YELLOW + "Owner: " + ChatColor.WHITE + owner.getName());

            // The owner is also in the members list, since createClan adds them as the first
            // member, so they are listed twice in the output.
            List<String> memberNames = new ArrayList<>();
            for (String uuid : memberUUIDs) {
                OfflinePlayer member = Bukkit.getOfflinePlayer(UUID.fromString(uuid));
                // The online or offline state only chooses the colour, green or red, that comes
                // before each name.
                if (member.isOnline()) {
                    memberNames.add(ChatColor.GREEN + member.getName()); // Verde si está online
                } else {
                    memberNames.add(ChatColor.RED + member.getName()); // Rojo si está offline
                }
            }

            // Each name carries its own colour code, so the gray after "Members:" is overridden
            // and only the white separators stay.
            player.sendMessage(ChatColor.YELLOW + "Members: " + ChatColor.GRAY + String.join(ChatColor.WHITE + ", ", memberNames));
            player.sendMessage(ChatColor.DARK_GRAY + "-----------------");
        }
        // CLAN CHAT
        else if (args[0].equalsIgnoreCase("chat")) {
            if (!manager.hasClan(player)) {
                player.sendMessage(ChatColor.RED + "You are not in a clan.");
                return true;
            }
            if (args.length < 2) {
                player.sendMessage(ChatColor.RED + "Usage: /clan chat <message>");
                return true;
            }

            String clanID = manager.getClanID(player);
            StringBuilder message = new StringBuilder();
            // The words are joined again with single spaces and the trailing space is trimmed, so
            // the args chat, hi, all give "hi all".
            for (int i = 1; i < args.length; i++) message.append(args[i]).append(" ");

            String formattedMessage = ChatColor.DARK_AQUA + "[" + ChatColor.AQUA + "ClanChat" + ChatColor.DARK_AQUA + "] " + ChatColor.YELLOW + player.getName() + ChatColor.WHITE + ": " + message.toString().trim();

            // Enviar el mensaje a los miembros del clan que estén conectados
            List<String> memberUUIDs = manager.getClanMembers(clanID);
            // The sender is in the members list, so they also see their own message.
            for (String uuid : memberUUIDs) {
                // Looking up a player by UUID gives null for offline members, who are skipped.
                Player memberPlayer = Bukkit.getPlayer(UUID.fromString(uuid));
                if (memberPlayer != null && memberPlayer.isOnline()) {
                    memberPlayer.sendMessage(formattedMessage);
                }
            }
        } else {
            // Any first argument not handled above, compared without regard to case, ends here.
            player.sendMessage(ChatColor.RED + "Unknown command. Type " + ChatColor.WHITE + "/clan" + ChatColor.RED + " for help.");
        }

        return true;
    }
}
