package net.calmeren.sjdonation.mixin.forge.v1_18_2;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.TextComponent;
import net.calmeren.sjdonation.common.messages.SimpleText;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PauseScreen.class)
public class PauseScreenMixin {

    @Inject(method = "render", at = @At("TAIL"))
    private void SJDonation$drawText(PoseStack poseStack, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        GuiComponent.m_93236_(poseStack, Minecraft.m_91087_().f_91062_, SimpleText.DESCRIPTION.get(), 10, 10, 0xFFFFFF);

        // TextColor takes a 24-bit RGB value, so 0xFFFFFF is white; the same style is reused for
        // both components.
        Style colorStyle = Style.f_131099_.m_131148_(TextColor.m_131266_(0xFFFFFF));

        Component styledText = new TextComponent(SimpleText.DEVELOPER.get()).m_6270_(colorStyle);

        poseStack.m_85836_();
        poseStack.m_85837_(4, 15, 0);
        poseStack.m_85841_(0.7F, 0.7F, 0.7F);
        GuiComponent.m_93243_(poseStack, Minecraft.m_91087_().f_91062_, styledText, 10, 10, 0xFFFFFF);
        poseStack.m_85849_();

        Component styledText2 = new TextComponent(SimpleText.COPYRIGHT.get()).m_6270_(colorStyle);

        poseStack.m_85836_();
        poseStack.m_85837_(355, 236, 0);
        poseStack.m_85841_(0.5F, 0.5F, 0.5F);
        GuiComponent.m_93243_(poseStack, Minecraft.m_91087_().f_91062_, styledText2, 10, 10, 0xFFFFFF);
        // Popping restores the pose saved at the preceding push, leaving the stack as the screen's
        // render left it.
        poseStack.m_85849_();
    }
}
