// Stand-in for Minecraft's MutableText (intermediary class_5250): a text whose style can be set.
package net.minecraft;

public class class_5250 implements class_2561 {
    private final String content;
    private class_2583 style = class_2583.field_24360;

    class_5250(String content) {
        this.content = content;
    }

    /** setStyle */
    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    @Override
    public String method_10851() {
        return content;
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }
}
