// Stand-in for the game's LevelInfo (class_1940): the settings of a new world.
package net.minecraft;

public record class_1940(String name, class_1934 gameMode, boolean hardcore, class_1267 difficulty,
                         boolean allowCommands, class_1928 gameRules, class_7712 dataConfiguration) {
}
