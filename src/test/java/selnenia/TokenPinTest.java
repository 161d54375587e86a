package selnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * PIN errors, in a JVM of their own: once a PIN was right, the token stays logged in.
 */
public class TokenPinTest {

    @Test
    public void aWrongOrEmptyPinIsRefusedAndAskedAgain() throws Exception {
        Thread program = Gui.start("decrypt", "encrypted", "decrypted");
        Gui.enterPin("9999");
        assertEquals("Wrong password. Please enter correct password.", Gui.answer("OK"));
        Gui.enterPin("");
        assertEquals("Password cannot be empty, Kindly enter token password.", Gui.answer("OK"));
        // Cancelling the PIN dialog ends the run with a failure status.
        Gui.closed(Gui.press("Cancel"));
        program.join(60000);

        assertFalse(Store.getStatusflag());
    }
}
