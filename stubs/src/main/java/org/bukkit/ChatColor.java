// Bukkit stand-in: colours print as the section sign and their code.
package org.bukkit;

public enum ChatColor {
    GOLD, GREEN, LIGHT_PURPLE, RED, WHITE;

    @Override
    public String toString() {
        return "\u00a7" + "6adcf".charAt(ordinal());
    }
}
