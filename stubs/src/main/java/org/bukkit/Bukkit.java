// Bukkit stand-in: broadcasts print on the console, warnings go to one logger.
package org.bukkit;

import java.util.logging.Logger;

public final class Bukkit {
    private static final Logger logger = Logger.getLogger("Minecraft");

    public static void broadcastMessage(String message) {
        System.out.println(message);
    }

    public static Logger getLogger() {
        return logger;
    }
}
