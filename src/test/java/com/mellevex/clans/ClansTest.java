/*
 * Tests the clan plug-in end to end by driving a StandInServer with console lines (joins, quits,
 * commands and chat) and comparing the exact colour-coded lines each player received, in order, as
 * "NAME: message". Before each test a new server starts in an empty temporary folder and Alice,
 * Bob and Carol join. Invite expiry is reached by advancing the scheduler's ticks directly.
 */
package com.mellevex.clans;

import static org.bukkit.ChatColor.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.StandInServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plug-in in the stand-in server, loaded from plugin.yml, and reads what each player gets. */
class ClansTest {

    /**
     * JUnit gives each test method its own empty folder, so one test's clans.yml never reaches
     * another; only the restart test uses the same folder twice.
     */
    @TempDir
    File folder;
    /**
     * Reassigned by the restart test, so stop acts on whichever server is current.
     */
    private StandInServer server;

    @BeforeEach
    void start() throws Exception {
        // Creating the server enables the plug-in at once, which is why the first test can find
        // clans.yml before any command runs.
        server = new StandInServer(folder, getClass().getClassLoader());
        // The join output is thrown away. Dave never joins, so inviting him finds no player.
        run("join Alice", "join Bob", "join Carol");
    }

    @AfterEach
    void stop() throws Exception {
        // Waits for the scheduler's async thread, so a pending save finishes before the folder is
        // deleted.
        server.stop();
    }

    /** Runs the console lines and returns what the players got. */
    private List<String> run(String... lines) throws Exception {
        // server.run returns only what arrived since its previous line, so appending keeps the
        // lines of several inputs in order.
        List<String> received = new ArrayList<>();
        for (String line : lines) received.addAll(server.run(line));
        return received;
    }

    /** Alice creates the clan Wolves, and each member is invited and accepts. */
    private void wolves(String... members) throws Exception {
        run("Alice /clan create Wolves");
        for (String member : members) run("Alice /clan invite " + member, member + " /clan accept");
    }

    @Test
    void startCreatesTheFileAndClanShowsTheHelp() throws Exception {
        assertTrue(new File(folder, "plugins/Clans/clans.yml").exists());
        List<String> help = run("Alice /clan");
        // The create entry sits at index 1, so one line comes before the list of commands.
        assertEquals(8, help.size());
        assertEquals("Alice: " + AQUA + "/clan create <name>" + GRAY + " - Create a clan", help.get(1));
    }

    @Test
    void create() throws Exception {
        assertEquals(List.of("Alice: " + GREEN + "Clan Wolves has been successfully created!"), run("Alice /clan create Wolves"));
        // "Abcdefghij!" has 11 characters and a '!', yet gets the length message, so length is
        // checked first. "WOLVES" clashes with "Wolves", so taken names ignore case.
        assertEquals(List.of("Alice: " + RED + "You are already in a clan.",
                "Bob: " + RED + "Usage: /clan create <name>",
                "Bob: " + RED + "Clan name cannot exceed 10 characters.",
                "Bob: " + RED + "Clan name can only contain letters and numbers.",
                "Bob: " + RED + "This name is already taken."),
                run("Alice /clan create Cats", "Bob /clan create", "Bob /clan create Abcdefghij!", "Bob /clan create Wol-ves",
                        "Bob /clan create WOLVES"));
    }

    @Test
    void inviteAndAccept() throws Exception {
        run("Alice /clan create Wolves");
        // The clan is shown as WOLVES although it was created as Wolves.
        assertEquals(List.of("Alice: " + GREEN + "Invitation sent to Bob.",
                "Bob: " + AQUA + "You have been invited to join the clan: WOLVES",
                "Bob: " + YELLOW + "Type " + WHITE + "/clan accept" + YELLOW + " to join!",
                "Bob: " + GREEN + "Welcome to the clan!"),
                run("Alice /clan invite Bob", "Bob /clan accept"));
        // "alice" finds Alice because names ignore case. She gets the self-invite message, not
        // "already in a clan", so that check comes first.
        assertEquals(List.of("Carol: " + RED + "You are not in a clan.",
                "Bob: " + RED + "Only the clan owner can invite other players!",
                "Alice: " + RED + "Usage: /clan invite <player>",
                "Alice: " + RED + "Player not found or offline.",
                "Alice: " + RED + "That player is already in a clan.",
                "Alice: " + RED + "You cannot invite yourself!"),
                run("Carol /clan invite Bob", "Bob /clan invite Carol", "Alice /clan invite", "Alice /clan invite Dave",
                        "Alice /clan invite Bob", "Alice /clan invite alice"));
        // The owner leaving disbands the clan. Alice then has no invites.
        run("Alice /clan leave");
        assertEquals(List.of("Alice: " + RED + "You have no pending invites."), run("Alice /clan accept"));
    }

    @Test
    void acceptAnswers() throws Exception {
        wolves("Bob");
        // Bob is already a member, and he gets the membership message rather than the one about
        // invites.
        assertEquals(List.of("Carol: " + RED + "You have no pending invites.", "Bob: " + RED + "Leave your current clan first."),
                run("Carol /clan accept", "Bob /clan accept"));
        // Carol's invite outlives the disbanded clan. Her first accept reports the clan gone and
        // drops the invite, and her second finds none.
        run("Alice /clan invite Carol", "Alice /clan leave");
        assertEquals(List.of("Carol: " + RED + "This clan no longer exists!", "Carol: " + RED + "You have no pending invites."),
                run("Carol /clan accept", "Carol /clan accept"));
    }

    @Test
    void inviteExpiresWithoutRemovingANewerOne() throws Exception {
        run("Alice /clan create Wolves", "Alice /clan invite Bob");
        // 1200 ticks are 60 seconds at 20 a second. Messages sent during tick wait in the server's
        // buffer, so the expiry notice comes back with the next run, ahead of accept's reply.
        Bukkit.getScheduler().tick(1200);
        assertEquals(List.of("Bob: " + RED + "Clan invitation expired.", "Bob: " + RED + "You have no pending invites."),
                run("Bob /clan accept"));
        // Alice's second invite expires at tick 1200 from here. Carol's invite, sent at 600,
        // replaces it and still has 600 ticks left when the old expiry task fires, so that task
        // must leave it alone.
        run("Alice /clan invite Bob", "Carol /clan create Cats");
        Bukkit.getScheduler().tick(600);
        run("Carol /clan invite Bob");
        Bukkit.getScheduler().tick(600);
        assertEquals(List.of("Bob: " + GREEN + "Welcome to the clan!"), run("Bob /clan accept"));
    }

    @Test
    void leave() throws Exception {
        wolves("Bob", "Carol");
        // A member leaving tells only that member.
        assertEquals(List.of("Carol: " + YELLOW + "You left the clan."), run("Carol /clan leave"));
        // Bob hears of the disbanding before Alice gets her own message.
        assertEquals(List.of("Bob: " + RED + "The clan owner left and the clan was disbanded.",
                "Alice: " + YELLOW + "You left the clan. Since you were the owner, the clan has been disbanded.",
                "Bob: " + RED + "You are not in a clan."),
                run("Alice /clan leave", "Bob /clan info"));
    }

    @Test
    void info() throws Exception {
        wolves("Bob", "Carol");
        assertEquals(List.of("Bob: " + DARK_GRAY + "---[ " + AQUA + "WOLVES" + DARK_GRAY + " ]---",
                "Bob: " + YELLOW + "Owner: " + WHITE + "Alice",
                "Bob: " + YELLOW + "Members: " + GRAY + GREEN + "Alice" + WHITE + ", " + GREEN + "Bob" + WHITE + ", " + RED + "Carol",
                "Bob: " + DARK_GRAY + "-----------------"),
                run("quit Carol", "Bob /clan info"));
    }

    @Test
    void clanChat() throws Exception {
        assertEquals(List.of("Carol: " + RED + "You are not in a clan."), run("Carol /clan chat hi"));
        wolves("Bob", "Carol");
        String line = DARK_AQUA + "[" + AQUA + "ClanChat" + DARK_AQUA + "] " + YELLOW + "Bob" + WHITE + ": hi all";
        // Clan chat reaches online members, the sender included, but not Carol, who has quit.
        assertEquals(List.of("Alice: " + line, "Bob: " + line, "Bob: " + RED + "Usage: /clan chat <message>"),
                run("quit Carol", "Bob /clan chat hi all", "Bob /clan chat"));
    }

    @Test
    void publicChatTagsMembersOnly() throws Exception {
        wolves("Bob");
        String tag = GRAY + "[" + AQUA + "WOLVES" + GRAY + "] ";
        // Bob's lines carry the clan tag even though the owner is offline. Carol is in no clan, so
        // her line is plain, and every online player sees both.
        assertEquals(List.of("Bob: " + tag + "<Bob> hello", "Carol: " + tag + "<Bob> hello", "Bob: <Carol> hi", "Carol: <Carol> hi"),
                run("quit Alice", "Bob hello", "Carol hi"));
    }

    @Test
    void consoleAndUnknownSubcommand() throws Exception {
        // A line with no player name is run as the console.
        assertEquals(List.of("CONSOLE: " + RED + "Only players can use this command.",
                "Alice: " + RED + "Unknown command. Type " + WHITE + "/clan" + RED + " for help."),
                run("/clan info", "Alice /clan foo"));
    }

    @Test
    void clansAreReadBackAfterARestart() throws Exception {
        wolves("Bob");
        // Stopping saves the clans. The new server then has to read them back from the same
        // folder.
        server.stop();
        server = new StandInServer(folder, getClass().getClassLoader());
        assertEquals(List.of("Bob: " + YELLOW + "Owner: " + WHITE + "Alice",
                "Bob: " + YELLOW + "Members: " + GRAY + GREEN + "Alice" + WHITE + ", " + GREEN + "Bob"),
                run("join Alice", "join Bob", "Bob /clan info").subList(1, 3));
    }
}
