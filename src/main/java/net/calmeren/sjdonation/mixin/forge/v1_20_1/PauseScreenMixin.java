package net.calmeren.sjdonation.mixin.forge.v1_20_1;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.calmeren.sjdonation.common.messages.SimpleText;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PauseScreen.class)
public class PauseScreenMixin {
    /**
     * TAIL puts this call at the end of render, so the text is drawn after, and over, what the
     * pause screen itself draws.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void SJDonation$drawText(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks, CallbackInfo ci) {
        // 메인 화면
        guiGraphics.m_280056_(Minecraft.m_91087_().f_91062_, SimpleText.DESCRIPTION.get(), 10, 10, 0xFFFFFF, true);

        // Developed by
        Style style = Style.f_131099_.m_131148_(TextColor.m_131266_(16777215));
        Component message = Component.m_237113_(SimpleText.DEVELOPER.get()).m_6270_(style);

        // PoseStack 변환 적용
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(4, 15, 0);
        guiGraphics.m_280168_().m_85841_(0.7F, 0.7F, 0.7F);

        guiGraphics.m_280614_(Minecraft.m_91087_().f_91062_, message, 10, 10, 16777215, true);

        guiGraphics.m_280168_().m_85849_();

        // Copy right
        Component message2 = Component.m_237113_(SimpleText.COPYRIGHT.get()).m_6270_(style);

        // PoseStack 변환 적용
        guiGraphics.m_280168_().m_85836_();
        // This block repeats the developer block's pattern with other arguments, and both draws
        // pass 10, 10, so only these calls place the two lines apart; keep each m_85836_ matched
        // by one m_85849_ before the next draw.
        guiGraphics.m_280168_().m_252880_(355, 236, 0);
        guiGraphics.m_280168_().m_85841_(0.5F, 0.5F, 0.5F);

        guiGraphics.m_280614_(Minecraft.m_91087_().f_91062_, message2, 10, 10, 16777215, true);

        guiGraphics.m_280168_().m_85849_();
    }
}
