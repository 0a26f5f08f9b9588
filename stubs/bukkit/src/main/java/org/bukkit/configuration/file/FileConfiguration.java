// Stand-in for Bukkit's YAML FileConfiguration: a config.yml read with SnakeYAML, its values found by dotted path.
package org.bukkit.configuration.file;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Map<?, ?> root;

    private FileConfiguration(Map<?, ?> root) {
        this.root = root == null ? Map.of() : root;
    }

    /** Reads YAML; no input or an empty one gives an empty configuration. */
    public static FileConfiguration load(InputStream in) {
        return new FileConfiguration(in == null ? null : new Yaml().<Map<?, ?>>load(in));
    }

    /** The value at a path like "chzzk.client-id", or def when there is none. */
    public Object get(String path, Object def) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> section)) {
                return def;
            }
            node = section.get(key);
        }
        return node == null ? def : node;
    }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null ? null : value.toString();
    }

    public int getInt(String path, int def) {
        return get(path, def) instanceof Number number ? number.intValue() : def;
    }
}
