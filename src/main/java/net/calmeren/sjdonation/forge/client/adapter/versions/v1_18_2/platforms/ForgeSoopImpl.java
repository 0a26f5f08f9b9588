/*
 * Connects the SOOP platform logic to 1.18.2 players by passing both output hooks unchanged to
 * this version's ForgeChat.
 */
package net.calmeren.sjdonation.forge.client.adapter.versions.v1_18_2.platforms;

import net.minecraft.client.player.LocalPlayer;
import net.calmeren.sjdonation.common.platforms.impl.SoopPlatform;

public class ForgeSoopImpl extends SoopPlatform<LocalPlayer> {
    @Override
    protected void sendText(LocalPlayer player, String text) {
        ForgeChat.sendText(player, text);
    }

    @Override
    protected void sendLink(LocalPlayer player, String text, String hoverText, String url) {
        ForgeChat.sendLink(player, text, hoverText, url);
    }
}
