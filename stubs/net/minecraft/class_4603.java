// Stand-in for the game's InGameOverlayRenderer (class_4603); overlays are not drawn here.
package net.minecraft;

public class class_4603 {
}
