/*
 * Boots the client with the talladex.selftest property set, then hands control to the client's own
 * loop through method_1514. Once that call returns, it checks what the scripted run left in the
 * run directory: exactly ten files matching nv_*.png under screenshots, and a config/talladex.json
 * file.
 */
package dev.talladex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;

import net.minecraft.class_310;
import net.minecraft.class_442;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The scripted self-test, run by the client's own loop from the title screen to its stop. */
class SelfTestRunTest {
    static class_310 mc;

    @BeforeAll
    static void start() {
        // Set before the first TestClient.start, because start builds the client only once per JVM
        // and then returns that same client on every later call.
        System.setProperty("talladex.selftest", "true");
        mc = TestClient.start();
    }

    @Test
    @Timeout(180)
    void selfTestToursTheClientSavesItsScreenshotsAndStopsIt() {
        assertInstanceOf(class_442.class, mc.field_1755);
        mc.method_1514();
        String[] shots = new File(mc.field_1697, "screenshots").list((dir, name) -> name.matches("nv_.*\\.png"));
        assertEquals(10, shots == null ? 0 : shots.length, Arrays.toString(shots));
        assertTrue(new File(mc.field_1697, "config/talladex.json").isFile());
    }
}
