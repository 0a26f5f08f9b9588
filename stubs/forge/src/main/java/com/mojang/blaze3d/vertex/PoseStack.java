// Stand-in for Minecraft 1.18.2/1.20.1's PoseStack (SRG names): push, translate (1.18.2 doubles, 1.20.1 floats), scale, pop.
package com.mojang.blaze3d.vertex;

import standin.forge.Pose;

public class PoseStack extends Pose {
    public void m_85836_() {
        push();
    }

    public void m_85837_(double x, double y, double z) {
        translate(x, y);
    }

    public void m_252880_(float x, float y, float z) {
        translate(x, y);
    }

    public void m_85841_(float x, float y, float z) {
        scale(x, y);
    }

    public void m_85849_() {
        pop();
    }
}
