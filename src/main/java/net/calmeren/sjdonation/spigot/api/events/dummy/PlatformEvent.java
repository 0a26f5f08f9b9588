/*
 * Abstract base for the platform events: it stores the platform type, player and bjId given to the
 * constructor and exposes them through final getters that subclasses can't override. It declares
 * no HandlerList, so each concrete subclass supplies its own static list and getHandlers.
 */
package net.calmeren.sjdonation.spigot.api.events.dummy;

import net.calmeren.sjcore.libs.jetbrains.annotations.NotNull;
import net.calmeren.sjdonation.common.platforms.PlatformType;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public abstract class PlatformEvent extends Event {

    protected PlatformType platformTypes;
    protected Player players;
    protected String bjIds;

    public PlatformEvent(PlatformType platformType, Player player, String bjId) {
        this.platformTypes = platformType;
        this.players = player;
        this.bjIds = bjId;
    }

    public final @NotNull PlatformType getPlatformType() {
        return this.platformTypes;
    }

    public final @NotNull Player getPlayer() {
        return this.players;
    }

    public final @NotNull String getBjId() {
        return this.bjIds;
    }
}
