// Stand-in for Minecraft's client singleton, one class for 1.16.5 (getInstance/func_71410_x, player, field_71466_p) and 1.18.2/1.20.1 (m_91087_, f_91062_).
package net.minecraft.client;

import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.FontRenderer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** 1.16.5: the player, set by the host on joining. */
    public ClientPlayerEntity player;
    /** 1.16.5: the font. */
    public final FontRenderer field_71466_p = new FontRenderer();
    /** 1.18.2 and 1.20.1: the font. */
    public final Font f_91062_ = new Font();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public static Minecraft func_71410_x() {
        return INSTANCE;
    }

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** Runs the task as the game thread would: the stand-in has no game loop, so it runs at once, under the lock the host takes for each typed command. */
    public synchronized void execute(Runnable task) {
        task.run();
    }
}
