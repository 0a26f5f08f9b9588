// Stand-in for Minecraft 1.16.5's IFormattableTextComponent: a chat text whose style is set with func_230530_a_.
package net.minecraft.util.text;

public interface IFormattableTextComponent extends ITextComponent {
    IFormattableTextComponent func_230530_a_(Style style);
}
