/*
 * Bukkit event for one donation on a platform: on top of PlatformEvent's platform, player and
 * bjId, it holds the donor's id and nickname, the paid amount, the attached message and a
 * DonationType from the chzzk session library. All values are fixed at construction and read
 * through getters; the static HANDLERS list backs both getHandlerList and getHandlers, which
 * Bukkit uses to register and call listeners.
 */
package net.calmeren.sjdonation.spigot.api.events;

import net.calmeren.sjcore.libs.chzzk.session.message.SessionDonationMessage;
import net.calmeren.sjdonation.common.platforms.PlatformType;
import net.calmeren.sjdonation.spigot.api.events.dummy.PlatformEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlatformDonationEvent extends PlatformEvent {

    private static final HandlerList HANDLERS = new HandlerList();
    private final String userId;
    private final String userNick;
    /**
     * payAmount is taken as given with no range check, so zero or negative amounts pass through to
     * listeners unchanged.
     */
    private final int payAmount;
    private final String message;
    private final SessionDonationMessage.DonationType donationType;

    public PlatformDonationEvent(PlatformType platformType, Player player, String bjId, String userId, String userNick, int payAmount, String message, SessionDonationMessage.DonationType donationType) {
        super(platformType, player, bjId);
        this.userId = userId;
        this.userNick = userNick;
        this.payAmount = payAmount;
        this.message = message;
        this.donationType = donationType;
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

    public int getPayAmount() {
        return payAmount;
    }

    public String getMessage() {
        return message;
    }

    public SessionDonationMessage.DonationType getDonationType() {
        return donationType;
    }
}
