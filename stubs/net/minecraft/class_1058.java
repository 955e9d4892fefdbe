// Stand-in for the game's Sprite (class_1058); sprites are not drawn here.
package net.minecraft;

public class class_1058 {
}
