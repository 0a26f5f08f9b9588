/*
 * Connects the SOOP platform logic to 1.16.5 players. Both output hooks of SoopPlatform pass
 * straight through to ForgeChat, so this version's chat formatting lives in one place.
 */
package net.calmeren.sjdonation.forge.client.adapter.versions.v1_16_5.platforms;

import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.calmeren.sjdonation.common.platforms.impl.SoopPlatform;

public class ForgeSoopImpl extends SoopPlatform<ClientPlayerEntity> {
    @Override
    protected void sendText(ClientPlayerEntity player, String text) {
        ForgeChat.sendText(player, text);
    }

    @Override
    protected void sendLink(ClientPlayerEntity player, String text, String hoverText, String url) {
        ForgeChat.sendLink(player, text, hoverText, url);
    }
}
