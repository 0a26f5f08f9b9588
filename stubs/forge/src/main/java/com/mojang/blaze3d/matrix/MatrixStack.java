// Stand-in for Minecraft 1.16.5's MatrixStack (SRG names): push, translate, scale, pop.
package com.mojang.blaze3d.matrix;

import standin.forge.Pose;

public class MatrixStack extends Pose {
    public void func_227860_a_() {
        push();
    }

    public void func_227861_a_(double x, double y, double z) {
        translate(x, y);
    }

    public void func_227862_a_(float x, float y, float z) {
        scale(x, y);
    }

    public void func_227865_b_() {
        pop();
    }
}
