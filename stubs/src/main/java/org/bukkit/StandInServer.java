// Stand-in for a Bukkit server, which can't be had here: it loads the plug-in from its plugin.yml
// and plays players, commands, chat and ticks from console lines. Not part of the Bukkit API.
package org.bukkit;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer {
    final Map<UUID, Player> players = new LinkedHashMap<>();
    final BukkitScheduler scheduler = new BukkitScheduler();
    final PluginManager pluginManager = new PluginManager();
    private final List<String> received = new ArrayList<>();
    private final CommandSender console = message -> tell("CONSOLE", message);
    private final JavaPlugin plugin;

    /** Runs in folder, with the plug-in whose plugin.yml the loader finds. */
    public StandInServer(File folder, ClassLoader loader) throws Exception {
        Bukkit.server = this;
        plugin = JavaPlugin.load(loader, folder);
    }

    /**
     * Handles one console line: join NAME, quit NAME, NAME /command, NAME chat text, /command
     * or stop. Returns what each receiver got since the last line, as "NAME: message".
     */
    public List<String> run(String line) throws Exception {
        String[] words = line.trim().split(" +", 2);
        String rest = words.length > 1 ? words[1] : "";
        if (line.trim().equals("stop")) {
            stop();
        } else if (words[0].equals("join") || words[0].equals("quit")) {
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + rest).getBytes(StandardCharsets.UTF_8));
            players.computeIfAbsent(id, key -> new Player(rest, key, message -> tell(rest, message)))
                    .setOnline(words[0].equals("join"));
        } else if (words[0].startsWith("/")) {
            command(console, line.trim());
        } else if (!words[0].isEmpty()) {
            Player player = Bukkit.getPlayer(words[0]);
            if (player == null) {
                console.sendMessage(words[0] + " is not online.");
            } else if (rest.startsWith("/")) {
                command(player, rest);
            } else {
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player);
                pluginManager.callEvent(event);
                String text = String.format(event.getFormat(), player.getName(), rest);
                for (Player receiver : players.values()) {
                    if (receiver.isOnline()) receiver.sendMessage(text);
                }
            }
        }
        List<String> since = new ArrayList<>(received);
        received.clear();
        return since;
    }

    /** Disables the plug-in and waits for its running async tasks, such as the last save. */
    public void stop() throws InterruptedException {
        plugin.onDisable();
        scheduler.shutdown();
    }

    private void command(CommandSender sender, String text) {
        String[] words = text.substring(1).split(" +");
        PluginCommand command = plugin.getCommand(words[0].toLowerCase());
        if (command == null) sender.sendMessage("Unknown command.");
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private void tell(String receiver, String message) {
        received.add(receiver + ": " + message);
        System.out.println(receiver + ": " + message);
    }

    /** Runs in the current folder with the plug-in jar args[0], reading console lines from stdin. */
    public static void main(String[] args) throws Exception {
        URL jar = new File(args[0]).toURI().toURL();
        StandInServer server = new StandInServer(new File("."), new URLClassLoader(new URL[] {jar}, StandInServer.class.getClassLoader()));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            Scanner in = new Scanner(System.in);
            while (in.hasNextLine()) lines.add(in.nextLine());
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        // Ticks pass in real time, 20 a second, between console lines.
        for (long start = System.nanoTime(), ticks = 0; ; ) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            long now = (System.nanoTime() - start) / 50_000_000;
            server.scheduler.tick(now - ticks);
            ticks = now;
            if (line == null) continue;
            try {
                server.run(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (line.trim().equals("stop")) return;
        }
    }
}
