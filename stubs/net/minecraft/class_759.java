// Stand-in for the game's HeldItemRenderer (class_759); the first-person item is not drawn here.
package net.minecraft;

public class class_759 {
}
