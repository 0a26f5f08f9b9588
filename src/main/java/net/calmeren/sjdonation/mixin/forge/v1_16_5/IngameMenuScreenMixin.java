package net.calmeren.sjdonation.mixin.forge.v1_16_5;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.screen.IngameMenuScreen;
import net.calmeren.sjdonation.common.messages.SimpleText;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(IngameMenuScreen.class)
public class IngameMenuScreenMixin {

    @Inject(method = "render", at = @At("TAIL"))
    private void SJDonation$drawText(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks, CallbackInfo ci) {
        FontRenderer fontRenderer = Minecraft.func_71410_x().field_71466_p;

        fontRenderer.func_238421_b_(matrixStack, SimpleText.DESCRIPTION.get(), 10, 10, 0xFFFFFF);

        matrixStack.func_227860_a_();
        matrixStack.func_227861_a_(4, 15, 0);
        matrixStack.func_227862_a_(0.7f, 0.7f, 0.7f);
        fontRenderer.func_238421_b_(matrixStack, SimpleText.DEVELOPER.get(), 10, 10, 0xFFFFFF);
        matrixStack.func_227865_b_();

        matrixStack.func_227860_a_();
        // Because the matrix is translated before it is halved, the string's (10,10) becomes
        // screen point (360,241).
        matrixStack.func_227861_a_(355, 236, 0);
        matrixStack.func_227862_a_(0.5f, 0.5f, 0.5f);
        fontRenderer.func_238421_b_(matrixStack, SimpleText.COPYRIGHT.get(), 10, 10, 0xFFFFFF);
        matrixStack.func_227865_b_();
    }
}
