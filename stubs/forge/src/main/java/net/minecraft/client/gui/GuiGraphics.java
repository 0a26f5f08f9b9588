// Stand-in for Minecraft 1.20.1's GuiGraphics: its pose stack (m_280168_) and drawString for a String (m_280056_) and a Component (m_280614_).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    public PoseStack m_280168_() {
        return pose;
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return pose.draw(text, x, y);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return pose.draw(text.getString(), x, y);
    }
}
