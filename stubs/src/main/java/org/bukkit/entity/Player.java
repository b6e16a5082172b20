// Bukkit stand-in: a player, holding no permission.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public record Player(String getName) implements CommandSender {
    @Override
    public boolean hasPermission(String name) {
        return false;
    }
}
