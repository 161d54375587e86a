/*
 * Moves the token's library aside so decrypt cannot load the token, then expects a "Token not
 * found" message and a failed status. The library is moved back even if an assertion fails.
 */
package selnenia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * With the token's library gone, in a JVM that has not loaded it.
 */
public class NoTokenTest {

    @Test
    public void decryptEndsInTokenNotFound() throws Exception {
        Path library = Paths.get("/usr/lib/WatchData/eMudhra_3.4.3/lib/libwdpkcs_eMudhra_343.so");
        Path away = Paths.get(library + ".away");
        // The rename is undone in the finally block below, so later tests still find the library.
        Files.move(library, away);
        try {
            Thread program = Gui.start("decrypt", "encrypted", "decrypted");
            String message = Gui.answer("OK");
            assertTrue(message, message.startsWith("Token not found"));
            // Bounded by a timeout, so a program that hangs does not stop the suite.
            program.join(60000);
        } finally {
            Files.move(away, library);
        }
        assertFalse(Store.getStatusflag());
    }
}
