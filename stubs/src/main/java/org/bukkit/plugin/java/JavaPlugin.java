// Bukkit stand-in: a plugin's base class, here its own server too.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private final List<Listener> listeners = new ArrayList<>();
    private Map<String, Object> commands;
    private Path configFile;
    private FileConfiguration config;

    public static void main(String[] args) throws Exception {
        JavaPlugin plugin = load(args[0]);
        for (Scanner in = new Scanner(System.in); in.hasNextLine(); ) {
            plugin.dispatch(in.nextLine());
        }
        System.exit(0);
    }

    public static JavaPlugin load(String jar) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, JavaPlugin.class.getClassLoader());
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.commands = (Map) description.get("commands");
        plugin.configFile = Path.of("plugins", (String) description.get("name"), "config.yml");
        plugin.onEnable();
        return plugin;
    }

    public JavaPlugin getServer() {
        return this;
    }

    public JavaPlugin getPluginManager() {
        return this;
    }

    /**
     * The plugin argument is ignored here; Bukkit ties each registered listener to its owning
     * plugin.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.add(listener);
    }

    public void onEnable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public void dispatch(String line) throws Exception {
        String[] parts = (line.startsWith("/") ? ": " + line : line).split(": ", 2);
        CommandSender sender = parts[0].isEmpty() ? permission -> true : new Player(parts[0]);
        String[] args = parts[1].split(" ");
        if (args[0].startsWith("/")) {
            String name = args[0].substring(1);
            if (commands.containsKey(name)) {
                // The result of onCommand is dropped in this stub; Bukkit sends the command's
                // usage text when it returns false.
                onCommand(sender, new Command(name), name, Arrays.copyOfRange(args, 1, args.length));
            }
            return;
        }
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getDeclaredMethods()) {
                if (method.isAnnotationPresent(EventHandler.class)) {
                    method.setAccessible(true);
                    method.invoke(listener, new AsyncPlayerChatEvent((Player) sender, parts[1]));
                }
            }
        }
    }

    public void saveDefaultConfig() {
        try {
            if (Files.notExists(configFile)) {
                Files.createDirectories(configFile.getParent());
                Files.copy(getClass().getResourceAsStream("/config.yml"), configFile);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        try {
            config = new FileConfiguration(new Yaml().load(Files.readString(configFile)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public record FileConfiguration(Map<String, Object> values) {
        public String getString(String path) {
            return getString(path, null);
        }

        public String getString(String path, String def) {
            // Only top-level keys, cast as is, with no jar defaults, unlike Bukkit, which follows
            // dotted paths, falls back to the jar's config.yml and turns other values into text.
            return (String) values.getOrDefault(path, def);
        }
    }
}
