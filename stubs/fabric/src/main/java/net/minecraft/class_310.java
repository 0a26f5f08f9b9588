// Stand-in for Minecraft's client (MinecraftClient, intermediary class_310): the instance, its player, its font and its client thread.
package net.minecraft;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class class_310 implements Executor {
    private static class_310 instance;

    /** The player; null while not in a world. */
    public class_746 field_1724;
    /** The font. */
    public final class_327 field_1772 = new class_327();

    private final ExecutorService clientThread = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Render thread");
        thread.setDaemon(true);
        return thread;
    });

    public class_310() {
        instance = this;
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    /** Runs the task on the client thread. */
    @Override
    public void execute(Runnable task) {
        clientThread.execute(task);
    }
}
