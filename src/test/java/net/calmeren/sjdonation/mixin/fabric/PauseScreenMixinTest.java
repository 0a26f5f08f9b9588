/*
 * Calls PauseScreenMixin's handler SJDonation$drawText by reflection, with the mouse position and
 * delta at zero, and checks what class_332 drew. It expects three SimpleText lines, each with its
 * position and scale formatted to two decimals. It also checks method_51448().method_22911() after
 * the call.
 */
package net.calmeren.sjdonation.mixin.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.calmeren.sjdonation.common.messages.SimpleText;
import net.calmeren.sjdonation.mixin.fabric.v1_21_4.PauseScreenMixin;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The mixin's handler called as the pause screen's render would call it at TAIL. */
class PauseScreenMixinTest {
    @Test
    void drawsThreeLinesUnderMatchedPoses() throws Exception {
        // A class_310 is built only if method_1551 returns null, so one made by an earlier test is
        // reused.
        if (class_310.method_1551() == null) {
            new class_310();
        }
        class_332 context = new class_332();
        Method draw = PauseScreenMixin.class.getDeclaredMethod("SJDonation$drawText", class_332.class, int.class, int.class, float.class, CallbackInfo.class);
        // The handler is looked up with getDeclaredMethod and made accessible, so it can be called
        // even though it is not public.
        draw.setAccessible(true);
        draw.invoke(new PauseScreenMixin(), context, 0, 0, 0f, new CallbackInfo("render", false));

        // Each draw becomes text plus x,y and scale, such as "<description> 10.00,10.00 x1.00".
        List<String> drawn = context.drawn().stream().map(text -> String.format("%s %.2f,%.2f x%.2f", text.text(), text.x(), text.y(), text.scale())).toList();
        assertEquals(List.of(SimpleText.DESCRIPTION.get() + " 10.00,10.00 x1.00",
                SimpleText.DEVELOPER.get() + " 11.00,22.00 x0.70",
                SimpleText.COPYRIGHT.get() + " 360.00,241.00 x0.50"), drawn);
        assertTrue(context.method_51448().method_22911());
    }
}
