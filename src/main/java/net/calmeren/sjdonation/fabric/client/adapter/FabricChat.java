package net.calmeren.sjdonation.fabric.client.adapter;

import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_746;

/**
 * Chat lines to the player, shared by the versions' platform classes: the text API is the same from
 * 1.20.1 to 1.21.4.
 */
public final class FabricChat {
    private FabricChat() {
    }

    public static void sendText(class_746 player, String text) {
        player.method_7353(class_2561.method_43470(text), false);
    }

    /** A line that opens url when clicked and shows hoverText on hover. */
    public static void sendLink(class_746 player, String text, String hoverText, String url) {
        class_2583 style = class_2583.field_24360
                .method_10958(new class_2558(class_2558.class_2559.field_11749, url))
                .method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470(hoverText)));
        player.method_7353(class_2561.method_43470(text).method_10862(style), false);
    }
}
