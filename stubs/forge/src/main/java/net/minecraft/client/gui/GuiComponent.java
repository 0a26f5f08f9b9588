// Stand-in for Minecraft 1.18.2's GuiComponent: its static drawString for a String (m_93236_) and a Component (m_93243_).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;

public class GuiComponent {
    public static void m_93236_(PoseStack poseStack, Font font, String text, int x, int y, int color) {
        poseStack.draw(text, x, y);
    }

    public static void m_93243_(PoseStack poseStack, Font font, Component text, int x, int y, int color) {
        poseStack.draw(text.getString(), x, y);
    }
}
