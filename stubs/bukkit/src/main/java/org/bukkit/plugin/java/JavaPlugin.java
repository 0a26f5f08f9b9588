// Stand-in for Bukkit's JavaPlugin: a plugin's main class with its data folder, resources and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private URL description;
    private File dataFolder;
    private FileConfiguration config;

    /** Called by the server that loaded the plugin from its plugin.yml (description), before onEnable. */
    public final void init(Server server, String name, URL description, File dataFolder) {
        this.server = server;
        this.name = name;
        this.description = description;
        this.dataFolder = dataFolder;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public String getName() {
        return name;
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    /** A file of the plugin's jar (beside its plugin.yml), or null. */
    public InputStream getResource(String filename) {
        try {
            return new URL(description, filename).openStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies the jar's config.yml into the data folder, unless the folder has one. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        try (InputStream in = getResource("config.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource 'config.yml' cannot be found in " + name);
            }
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save config.yml of " + name, e);
        }
    }

    /** The data folder's config.yml, or the jar's when the folder has none. */
    public FileConfiguration getConfig() {
        if (config == null) {
            File file = new File(dataFolder, "config.yml");
            try (InputStream in = file.exists() ? new FileInputStream(file) : getResource("config.yml")) {
                config = FileConfiguration.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException("Could not load config.yml of " + name, e);
            }
        }
        return config;
    }
}
