// Stand-in for Minecraft's GameMenuScreen, the pause screen (intermediary class_433): the mixins' target; it draws nothing of its own here.
package net.minecraft;

public class class_433 {
}
