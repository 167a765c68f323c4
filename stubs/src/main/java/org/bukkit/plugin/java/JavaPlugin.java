// Stand-in for the Bukkit server API: a plug-in, loaded from its plugin.yml as a server does.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private File dataFolder;

    public File getDataFolder() {
        return dataFolder;
    }

    /** Null for a command that plugin.yml does not list. */
    public PluginCommand getCommand(String name) {
        // Exact names only, while Bukkit also accepts aliases.
        return commands.get(name);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /**
     * Reads plugin.yml from the loader, creates its main class with the data folder
     * plugins/NAME under serverFolder and the commands that it lists, and enables it.
     */
    @SuppressWarnings("unchecked")
    public static JavaPlugin load(ClassLoader loader, File serverFolder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.dataFolder = new File(serverFolder, "plugins/" + description.get("name"));
        plugin.dataFolder.getParentFile().mkdirs();
        Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) description.get("commands");
        // A plugin.yml without commands fails here, unlike Bukkit.
        commands.forEach((name, command) -> plugin.commands.put(name, new PluginCommand((String) command.get("usage"))));
        plugin.onEnable();
        return plugin;
    }
}
