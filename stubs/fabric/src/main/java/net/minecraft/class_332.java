// Stand-in for Minecraft's DrawContext (intermediary class_332): draws text under its pose stack; what it drew is kept in drawn().
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    /** A text as it landed on the screen: its position and scale after the pose. */
    public record Drawn(String text, float x, float y, float scale, int color, boolean shadow) {}

    private final class_4587 matrices = new class_4587();
    private final List<Drawn> drawn = new ArrayList<>();

    /** getMatrices */
    public class_4587 method_51448() {
        return matrices;
    }

    /** drawText(TextRenderer, String, x, y, color, shadow): the x after the text */
    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        float[] pose = matrices.pose();
        drawn.add(new Drawn(text, pose[0] + pose[2] * x, pose[1] + pose[3] * y, pose[2], color, shadow));
        return x + textRenderer.method_1727(text);
    }

    /** drawText(TextRenderer, Text, x, y, color, shadow) */
    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(textRenderer, text.method_10851(), x, y, color, shadow);
    }

    public List<Drawn> drawn() {
        return drawn;
    }
}
