package net.calmeren.sjdonation.mixin.fabric.v1_20_1;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_433;
import net.minecraft.class_5251;
import net.calmeren.sjdonation.common.messages.SimpleText;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_433.class)
public class PauseScreenMixin {

    /**
     * Injected at TAIL, so it runs after the screen's own drawing each frame and paints over it.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void SJDonation$drawText(class_332 guiGraphics, int mouseX, int mouseY, float delta, CallbackInfo ci) {

        guiGraphics.method_51433(class_310.method_1551().field_1772, SimpleText.DESCRIPTION.get(), 10, 10, 0xFFFFFF, true);

        class_2583 colorStyle = class_2583.field_24360.method_27703(class_5251.method_27717(0xFFFFFF));

        class_2561 styledText = class_2561.method_43470(SimpleText.DEVELOPER.get()).method_10862(colorStyle);
        guiGraphics.method_51448().method_22903();
        // Translate comes before scale, so the offset stays unscaled while the draw position
        // shrinks: (10,10) ends up at 4+10*0.7=11 and 15+10*0.7=22.
        guiGraphics.method_51448().method_46416(4, 15, 0);
        guiGraphics.method_51448().method_22905(0.7F, 0.7F, 0.7F);
        guiGraphics.method_51439(class_310.method_1551().field_1772, styledText, 10, 10, 0xFFFFFF, true);
        guiGraphics.method_51448().method_22909();

        class_2561 styledText2 = class_2561.method_43470(SimpleText.COPYRIGHT.get()).method_10862(colorStyle);

        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(355, 236, 0);
        guiGraphics.method_51448().method_22905(0.5F, 0.5F, 0.5F);
        guiGraphics.method_51439(class_310.method_1551().field_1772, styledText2, 10, 10, 0xFFFFFF, true);
        guiGraphics.method_51448().method_22909();
    }
}
