/*
 * Bukkit event for one chat message from a streaming platform: on top of PlatformEvent's platform,
 * player and bjId, it holds the sender's id, nickname and text. The static HANDLERS list backs
 * both getHandlerList and getHandlers, the pair Bukkit uses to find this class's listeners.
 */
package net.calmeren.sjdonation.spigot.api.events;

import net.calmeren.sjdonation.common.platforms.PlatformType;
import net.calmeren.sjdonation.spigot.api.events.dummy.PlatformEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlatformChatEvent extends PlatformEvent {

    private static final HandlerList HANDLERS = new HandlerList();
    private final String userId;
    private final String userNick;
    private final String message;

    /**
     * Fields are final and set only here, with no null checks, so any null passed in reaches
     * listeners unchanged.
     */
    public PlatformChatEvent(PlatformType platformType, Player player, String bjId, String userId, String userNick, String message) {
        super(platformType, player, bjId);
        this.userId = userId;
        this.userNick = userNick;
        this.message = message;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserNick() {
        return userNick;
    }

    public String getMessage() {
        return message;
    }
}
