// Stand-in for the game's ClientPlayNetworkHandler (class_634). There is no server: the player
// list holds the local player at latency 0, "time set N" sets the world's time, and every other
// command does nothing.
package net.minecraft;

import java.util.UUID;

public class class_634 {
    private final class_310 client;

    public class_634(class_310 client) {
        this.client = client;
    }

    /** sendChatCommand */
    public void method_45730(String command) {
        String[] a = command.trim().split("\\s+");
        if (a.length == 3 && a[0].equals("time") && a[1].equals("set") && client.field_1687 != null) {
            try {
                client.field_1687.timeOfDay = Long.parseLong(a[2]);
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /** getPlayerListEntry */
    public class_640 method_2871(UUID id) {
        return client.field_1724 != null && client.field_1724.method_5667().equals(id) ? new class_640(0) : null;
    }
}
