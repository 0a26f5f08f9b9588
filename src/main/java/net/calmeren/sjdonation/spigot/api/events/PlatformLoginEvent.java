/*
 * Bukkit event named for login that carries only the platform type, player and bjId stored by
 * PlatformEvent. Its own static HANDLERS list keeps its listeners apart from those of the other
 * platform events.
 */
package net.calmeren.sjdonation.spigot.api.events;

import net.calmeren.sjdonation.common.platforms.PlatformType;
import net.calmeren.sjdonation.spigot.api.events.dummy.PlatformEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlatformLoginEvent extends PlatformEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    public PlatformLoginEvent(PlatformType platformType, Player player, String bjId) {
        super(platformType, player, bjId);
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
