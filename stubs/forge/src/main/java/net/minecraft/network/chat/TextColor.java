// Stand-in for Minecraft 1.18.2/1.20.1's TextColor: fromRgb (m_131266_).
package net.minecraft.network.chat;

public final class TextColor {
    private final int rgb;

    private TextColor(int rgb) {
        this.rgb = rgb;
    }

    public static TextColor m_131266_(int rgb) {
        return new TextColor(rgb);
    }

    @Override
    public String toString() {
        return String.format("#%06X", rgb);
    }
}
