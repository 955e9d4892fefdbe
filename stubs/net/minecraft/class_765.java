// Stand-in for the game's LightmapTextureManager (class_765); there is no lightmap here.
package net.minecraft;

public class class_765 {
}
