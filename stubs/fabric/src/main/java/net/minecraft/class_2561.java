// Stand-in for Minecraft's Text (intermediary class_2561): a literal text with its style.
package net.minecraft;

public interface class_2561 {
    /** literal */
    static class_5250 method_43470(String content) {
        return new class_5250(content);
    }

    /** getString */
    String method_10851();

    /** getStyle */
    class_2583 method_10866();
}
