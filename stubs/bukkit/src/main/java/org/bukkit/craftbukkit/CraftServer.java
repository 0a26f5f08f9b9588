// Stand-in for the Spigot server (CraftBukkit): enables the plugins that plugin.yml names on the class path, runs their tasks on its main thread, lets players join from the console and prints the platform events.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class CraftServer implements Server {
    /** The events the console prints when they are called: the platform events, where that plugin is present. */
    private static final List<String> PRINTED_EVENTS = List.of(
            "net.calmeren.sjdonation.spigot.api.events.PlatformLoginEvent",
            "net.calmeren.sjdonation.spigot.api.events.PlatformLogOutEvent",
            "net.calmeren.sjdonation.spigot.api.events.PlatformChatEvent",
            "net.calmeren.sjdonation.spigot.api.events.PlatformDonationEvent");
    private static final Set<String> EVENT_METHODS = Arrays.stream(Event.class.getMethods()).map(Method::getName).collect(Collectors.toSet());
    private static final Logger LOGGER = Logger.getLogger("Server");

    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    /**
     * Each scheduled task goes straight onto the main loop's queue and runs in turn, with none of
     * Bukkit's tick timing.
     */
    private final BukkitScheduler scheduler = (plugin, task) -> tasks.add(task);
    private final PluginManager pluginManager = new PluginManager(this);
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final File pluginsFolder;
    private volatile Thread mainThread;
    private boolean running = true;

    public CraftServer(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
    }

    /** Runs the server on this thread with standard input as its console; the plugins folder is the property bukkit.plugins. */
    public static void main(String[] args) {
        if (System.getProperty("java.util.logging.SimpleFormatter.format") == null) {
            System.setProperty("java.util.logging.SimpleFormatter.format", "[%1$tT %4$s]: [%3$s] %5$s%6$s%n");
        }
        CraftServer server = new CraftServer(new File(System.getProperty("bukkit.plugins", "plugins")));
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    server.console(line);
                }
            } catch (IOException e) {
                LOGGER.warning("console: " + e.getMessage());
            }
            server.console("stop");
        }, "Console");
        console.setDaemon(true);
        console.start();
        server.run();
        System.exit(0);
    }

    /** The main thread: enables the plugins, runs the queued tasks until "stop", then disables the plugins. */
    public void run() {
        mainThread = Thread.currentThread();
        Bukkit.setServer(this);
        enablePlugins();
        printEvents();
        System.out.println("Done. Commands: join <name>, quit <name>, stop");
        while (running) {
            try {
                tasks.take().run();
            } catch (InterruptedException e) {
                running = false;
            } catch (RuntimeException e) {
                LOGGER.log(Level.WARNING, "A task threw an exception", e);
            }
        }
        // Plugins are disabled in the order they were enabled, while Bukkit disables them in
        // reverse order.
        plugins.forEach(JavaPlugin::onDisable);
        System.out.println("Stopped.");
    }

    /** Queues a console line for the main thread: join <name>, quit <name> or stop. */
    public void console(String line) {
        // Only join, quit and stop are known here; unlike the Bukkit console, no line is
        // dispatched to plugin commands.
        tasks.add(() -> command(line.trim().split("\\s+")));
    }

    private void command(String[] words) {
        String name = words.length > 1 ? words[1] : "";
        if (words[0].equals("stop")) {
            running = false;
        } else if (words[0].equals("join") && !name.isEmpty()) {
            players.put(name, new CraftPlayer(name));
            System.out.println(name + " joined the game");
        } else if (words[0].equals("quit") && players.remove(name) != null) {
            System.out.println(name + " left the game");
        } else if (words[0].equals("quit")) {
            System.out.println("No player " + name + " is online");
        } else if (!words[0].isEmpty()) {
            System.out.println("Commands: join <name>, quit <name>, stop");
        }
    }

    private void enablePlugins() {
        ClassLoader loader = CraftServer.class.getClassLoader();
        try {
            for (URL description : Collections.list(loader.getResources("plugin.yml"))) {
                Map<String, Object> yml;
                try (InputStream in = description.openStream()) {
                    yml = new Yaml().load(in);
                }
                String name = String.valueOf(yml.get("name"));
                JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(yml.get("main")), true, loader).getDeclaredConstructor().newInstance();
                plugin.init(this, name, description, new File(pluginsFolder, name));
                LOGGER.info("Enabling " + name + " v" + yml.get("version"));
                try {
                    plugin.onEnable();
                    plugins.add(plugin);
                } catch (RuntimeException e) {
                    LOGGER.log(Level.SEVERE, "Error occurred while enabling " + name, e);
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            // Unlike Bukkit, which logs a plugin that fails to load and goes on with the rest, one
            // bad plugin.yml or main class ends the whole server start here.
            throw new IllegalStateException("Could not load the plugins", e);
        }
    }

    private void printEvents() {
        for (String name : PRINTED_EVENTS) {
            try {
                Class<? extends Event> type = Class.forName(name, true, CraftServer.class.getClassLoader()).asSubclass(Event.class);
                // Bukkit's registerEvent rejects a null plugin; this stub's accepts one, so the
                // server can listen without being a plugin.
                pluginManager.registerEvent(type, new Listener() {
                }, EventPriority.MONITOR, (listener, event) -> System.out.println(describe(event)), null);
            } catch (ClassNotFoundException e) {
                // that plugin is not on the class path
            }
        }
    }

    /** The event's name and its getters' values, e.g. "[event] PlatformLoginEvent bjId=abc platformType=CHZZK player=Steve". */
    private static String describe(Event event) {
        StringBuilder line = new StringBuilder("[event] ").append(event.getEventName());
        Arrays.stream(event.getClass().getMethods())
                .filter(m -> m.getName().startsWith("get") && m.getParameterCount() == 0)
                .filter(m -> !Modifier.isStatic(m.getModifiers()) && !EVENT_METHODS.contains(m.getName()))
                .sorted(Comparator.comparing(Method::getName))
                .forEach(m -> {
                    String property = Character.toLowerCase(m.getName().charAt(3)) + m.getName().substring(4);
                    try {
                        line.append(' ').append(property).append('=').append(m.invoke(event));
                    } catch (ReflectiveOperationException e) {
                        line.append(' ').append(property).append("=?");
                    }
                });
        return line.toString();
    }

    @Override
    public Player getPlayerExact(String name) {
        // The name must match case here, while Bukkit's getPlayerExact ignores case, so "steve"
        // misses a player who joined as Steve.
        return name == null ? null : players.get(name);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    /** An online player: its name is all it has. */
    private record CraftPlayer(String name) implements Player {
        @Override
        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
