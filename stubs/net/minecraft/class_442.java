// Stand-in for the game's TitleScreen (class_442): it has no menu here.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() {
        super(class_2561.method_43470("Title"));
    }
}
