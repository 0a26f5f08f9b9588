// Stand-in for Minecraft 1.18.2/1.20.1's Font: the font handed to GuiComponent and GuiGraphics.
package net.minecraft.client.gui;

public class Font {
}
