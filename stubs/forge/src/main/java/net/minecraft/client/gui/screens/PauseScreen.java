// Stand-in for Minecraft 1.18.2/1.20.1's pause screen: render (1.18.2 with a PoseStack, 1.20.1 with GuiGraphics) draws its title.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.GuiGraphics;

public class PauseScreen {
    public void render(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        poseStack.draw("Game Menu", 190, 40);
    }

    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        render(guiGraphics.m_280168_(), mouseX, mouseY, partialTick);
    }
}
