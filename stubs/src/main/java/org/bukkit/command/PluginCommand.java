// Stand-in for the Bukkit server API: a command named in plugin.yml, run by its executor.
package org.bukkit.command;

public class PluginCommand extends Command {
    private final String usage;
    private CommandExecutor executor;

    public PluginCommand(String usage) {
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Sends the usage from plugin.yml when the executor returns false, as a server does. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        boolean success = executor.onCommand(sender, this, label, args);
        // No <command> replacement here, unlike Bukkit.
        if (!success) sender.sendMessage(usage);
        return success;
    }
}
