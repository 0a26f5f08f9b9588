// Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634): the play connection's handler.
package net.minecraft;

public class class_634 {
    private final class_2535 connection;

    public class_634(class_2535 connection) {
        this.connection = connection;
    }

    /** getConnection */
    public class_2535 method_48296() {
        return connection;
    }
}
