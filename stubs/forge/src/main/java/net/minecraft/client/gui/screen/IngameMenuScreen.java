// Stand-in for Minecraft 1.16.5's pause screen: render draws its title.
package net.minecraft.client.gui.screen;

import com.mojang.blaze3d.matrix.MatrixStack;

public class IngameMenuScreen {
    public void render(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        matrixStack.draw("Game Menu", 190, 40);
    }
}
