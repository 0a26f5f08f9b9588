package net.calmeren.sjdonation.mixin.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import com.mojang.blaze3d.vertex.PoseStack;
import net.calmeren.sjdonation.common.messages.SimpleText;
import net.calmeren.sjdonation.mixin.forge.v1_20_1.PauseScreenMixin;
import net.minecraft.client.gui.GuiGraphics;
import standin.forge.Pose.Drawn;

class PauseScreenMixinTest {
    @Test
    void drawsTheThreeLinesThroughGuiGraphicsAndItsPoseStack() throws Exception {
        GuiGraphics guiGraphics = new GuiGraphics();
        Method inject = PauseScreenMixin.class.getDeclaredMethod("SJDonation$drawText", GuiGraphics.class, int.class, int.class, float.class, CallbackInfo.class);
        // The handler is looked up with getDeclaredMethod and made accessible, so it can be called
        // even though it is not public.
        inject.setAccessible(true);
        inject.invoke(new PauseScreenMixin(), guiGraphics, 0, 0, 0f, new CallbackInfo("render", false));

        PoseStack pose = guiGraphics.m_280168_();
        assertEquals(List.of(
                new Drawn(SimpleText.DESCRIPTION.get(), 10, 10, 0, 0, 1, 1),
                new Drawn(SimpleText.DEVELOPER.get(), 10, 10, 4, 15, 0.7f, 0.7f),
                new Drawn(SimpleText.COPYRIGHT.get(), 10, 10, 355, 236, 0.5f, 0.5f)), pose.drawn());
        assertEquals(2, pose.pushes());
        assertEquals(0, pose.depth());
    }
}
