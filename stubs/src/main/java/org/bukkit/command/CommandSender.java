// Bukkit stand-in: what a sender is told is printed on the console.
package org.bukkit.command;

public interface CommandSender {
    default void sendMessage(String message) {
        System.out.println(message);
    }

    boolean hasPermission(String name);
}
