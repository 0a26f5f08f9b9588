// Stand-in for Minecraft's Style (intermediary class_2583): colour, click and hover of a text; each with-method returns a new style.
package net.minecraft;

public final class class_2583 {
    /** EMPTY */
    public static final class_2583 field_24360 = new class_2583(null, null, null);

    private final class_5251 color;
    private final class_2558 clickEvent;
    private final class_2568 hoverEvent;

    private class_2583(class_5251 color, class_2558 clickEvent, class_2568 hoverEvent) {
        this.color = color;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    /** withColor */
    public class_2583 method_27703(class_5251 color) {
        return new class_2583(color, clickEvent, hoverEvent);
    }

    /** withClickEvent */
    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(color, clickEvent, hoverEvent);
    }

    /** withHoverEvent */
    public class_2583 method_10949(class_2568 hoverEvent) {
        return new class_2583(color, clickEvent, hoverEvent);
    }

    /** getClickEvent */
    public class_2558 method_10970() {
        return clickEvent;
    }

    /** getHoverEvent */
    public class_2568 method_10969() {
        return hoverEvent;
    }
}
