/*
 * Sets the talladex.audit property, starts the test client with standard output captured, and
 * checks the captured text for the audit's finish line.
 */
package dev.talladex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** The start with -Dtalladex.audit=true runs Mixin's audit. */
class MixinAuditTest {
    @Test
    void auditRunsAtStart() {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setProperty("talladex.audit", "true");
        System.setOut(new PrintStream(captured, true));
        try {
            TestClient.start();
        } finally {
            // Restored in finally, so a start that throws leaves System.out as it was.
            System.setOut(out);
        }
        assertTrue(captured.toString().contains("[TallaDex] Mixin audit finished"), captured.toString());
    }
}
