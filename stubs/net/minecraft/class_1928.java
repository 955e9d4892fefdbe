// Stand-in for the game's GameRules (class_1928); no rule is read here.
package net.minecraft;

public class class_1928 {
}
