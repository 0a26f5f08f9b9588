// Stand-in for Minecraft's client player (ClientPlayerEntity, intermediary class_746): its name and the chat lines sent to it.
package net.minecraft;

import java.util.function.Consumer;

public class class_746 {
    private final String name;
    private final Consumer<class_2561> chat;

    /** chat receives each line shown to the player, as the chat window would. */
    public class_746(String name, Consumer<class_2561> chat) {
        this.name = name;
        this.chat = chat;
    }

    /** getName */
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    /** sendMessage(Text, overlay) */
    public void method_7353(class_2561 message, boolean overlay) {
        chat.accept(message);
    }
}
