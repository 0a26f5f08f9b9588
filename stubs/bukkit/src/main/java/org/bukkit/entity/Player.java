// Stand-in for Bukkit's Player: an online player, known by name.
package org.bukkit.entity;

public interface Player {
    String getName();
}
