// Stand-in for the Bukkit server API: only the colours that the plug-in uses.
package org.bukkit;

public enum ChatColor {
    AQUA('b'), DARK_AQUA('3'), DARK_GRAY('8'), GRAY('7'), GREEN('a'), RED('c'), WHITE('f'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
