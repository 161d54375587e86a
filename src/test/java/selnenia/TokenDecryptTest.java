/*
 * Decrypts files through the real dialogs with a PKCS#11 token: the PIN prompt, the certificate
 * table, the viewer, and the Decrypt and Exit buttons. A last test checks that the token's
 * certificate can be read without the PIN.
 */
package selnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.security.cert.CertificateFactory;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import emas.certviewer.CertViewer;
import selnenia.core.ReadPKCS11WithoutPIN;

/**
 * Decrypts with the SoftHSM2 token that stubs/softhsm-token.sh sets up, through the real dialogs.
 */
public class TokenDecryptTest {

    /**
     * MacStoreTest also uses this PIN and the certificate below.
     */
    static final String PIN = "1234";
    /**
     * A relative path, resolved against the directory the tests run in.
     */
    static final File CERTIFICATE = new File("token.cer");
    static final String LIBRARY = "/usr/lib/softhsm/libsofthsm2.so";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void decryptBringsBothFilesBack() throws Exception {
        RoundTrip trip = new RoundTrip(tmp, CERTIFICATE);
        Thread program = trip.decrypt();
        // On this path the PIN is asked first, before the table is filled.
        Gui.enterPin(PIN);
        Gui.select("Token User");
        // Opens the viewer, waits for it to show, then closes it, and checks that Decrypt still
        // works afterwards.
        Gui.press("View Certificate");
        Gui.find(CertViewer.class, viewer -> true);
        Gui.closed(Gui.press("Close"));
        Gui.press("Decrypt");
        trip.assertBothFilesBack(program);
    }

    @Test
    public void decryptWithNoRowAsksForOneAndExitDecryptsNothing() throws Exception {
        RoundTrip trip = new RoundTrip(tmp, CERTIFICATE);
        Thread program = trip.decrypt();
        Gui.enterPin(PIN);
        Gui.select("nobody"); // waits for the table, and selects no row
        Gui.press("Decrypt");
        // Decrypt with no row selected shows this message and keeps the dialog open.
        assertEquals("Please select the certificate", Gui.answer("OK"));
        Gui.press("Exit");
        // Answering Yes confirms the exit, so decrypt returns having done nothing.
        Gui.answer("Yes");
        program.join(60000);

        assertFalse(Store.getStatusflag());
        // No file was written, and the status flag is false.
        assertEquals(0, trip.decrypted.list().length);
    }

    @Test
    public void theTokensCertificateIsReadWithoutPin() throws Exception {
        try (FileInputStream exported = new FileInputStream(CERTIFICATE)) {
            // The token must list exactly one certificate, equal to the exported one.
            assertEquals(Collections.singletonList(CertificateFactory.getInstance("X.509").generateCertificate(exported)),
                    new ReadPKCS11WithoutPIN().loadToken(LIBRARY));
        }
    }
}
