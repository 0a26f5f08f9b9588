// Stand-in for Minecraft's MatrixStack (intermediary class_4587): a stack of 2D shift-and-scale poses.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    /** The current pose: shift x, shift y, scale x, scale y. */
    private float[] pose = {0, 0, 1, 1};
    private final Deque<float[]> stack = new ArrayDeque<>();

    /** push */
    public void method_22903() {
        stack.push(pose.clone());
    }

    /** pop; throws when nothing was pushed, as Minecraft's does */
    public void method_22909() {
        pose = stack.pop();
    }

    /** translate */
    public void method_46416(float x, float y, float z) {
        pose[0] += pose[2] * x;
        pose[1] += pose[3] * y;
    }

    /** scale */
    public void method_22905(float x, float y, float z) {
        pose[2] *= x;
        pose[3] *= y;
    }

    /** isEmpty: every push popped */
    public boolean method_22911() {
        return stack.isEmpty();
    }

    float[] pose() {
        return pose.clone();
    }
}
