// Stand-in for the game's WorldRenderer (class_761); the world is not drawn here.
package net.minecraft;

public class class_761 {
}
