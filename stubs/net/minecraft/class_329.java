// Stand-in for the game's InGameHud (class_329); the vanilla HUD is not drawn here.
package net.minecraft;

public class class_329 {
}
