// Stand-in for Bukkit's EventPriority: listeners run from the first constant to the last.
package org.bukkit.event;

public enum EventPriority {
    NORMAL,
    MONITOR
}
