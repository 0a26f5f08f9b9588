package net.calmeren.sjdonation.fabric.client.adapter.platforms;

import net.minecraft.class_746;
import net.calmeren.sjdonation.common.platforms.impl.ChzzkPlatform;
import net.calmeren.sjdonation.fabric.client.adapter.FabricChat;

/** Chzzk on Fabric, the same from 1.20.1 to 1.21.4; each version's FabricChzzkImpl is this class. */
public class FabricChzzkPlatform extends ChzzkPlatform<class_746> {
    @Override
    protected void sendText(class_746 player, String text) {
        FabricChat.sendText(player, text);
    }

    @Override
    protected void sendLink(class_746 player, String text, String hoverText, String url) {
        FabricChat.sendLink(player, text, hoverText, url);
    }
}
