// Stand-in for Minecraft's TextRenderer (intermediary class_327): the font; this one is 6 pixels wide a character.
package net.minecraft;

public class class_327 {
    /** getWidth */
    public int method_1727(String text) {
        return 6 * text.length();
    }
}
