// Stand-in support for Minecraft's MatrixStack (1.16.5) and PoseStack (1.18.2, 1.20.1): the shift and scale stack and the text drawn through it.
package standin.forge;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public abstract class Pose {
    /** A line of text as drawn: at x,y in the pose's space, which was shifted and scaled as given. */
    public record Drawn(String text, int x, int y, double shiftX, double shiftY, double scaleX, double scaleY) {
        @Override
        public String toString() {
            return String.format("%s  at %d,%d shift %.1f,%.1f scale %.2f -> %.1f,%.1f",
                    text, x, y, shiftX, shiftY, scaleX, shiftX + x * scaleX, shiftY + y * scaleY);
        }
    }

    private final Deque<double[]> stack = new ArrayDeque<>(List.of(new double[]{0, 0, 1, 1}));
    private final List<Drawn> drawn = new ArrayList<>();
    private int pushes;

    protected void push() {
        stack.push(stack.peek().clone());
        pushes++;
    }

    protected void pop() {
        if (stack.size() == 1) {
            throw new IllegalStateException("pose stack: pop without push");
        }
        stack.pop();
    }

    protected void translate(double x, double y) {
        double[] top = stack.peek();
        top[0] += x * top[2];
        top[1] += y * top[3];
    }

    protected void scale(float x, float y) {
        double[] top = stack.peek();
        top[2] *= x;
        top[3] *= y;
    }

    /** Draws text at x,y under the current shift and scale; answers the x after it, as Minecraft does. */
    public int draw(String text, int x, int y) {
        double[] top = stack.peek();
        drawn.add(new Drawn(text, x, y, top[0], top[1], top[2], top[3]));
        return x + text.length() * 6;
    }

    /** For the host: the text drawn so far. */
    public List<Drawn> drawn() {
        return drawn;
    }

    /** For the host: pushes not yet popped. */
    public int depth() {
        return stack.size() - 1;
    }

    /** For the host: pushes so far. */
    public int pushes() {
        return pushes;
    }
}
