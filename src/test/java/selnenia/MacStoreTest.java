package selnenia;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oshost.Launcher;

/**
 * The macOS branch of decrypt: a keychain row on the stand-in keychain, and a row of the SoftHSM2
 * token.
 */
public class MacStoreTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File keychainCertificate;

    @BeforeClass
    public static void onMac() {
        Launcher.host("Mac OS X");
    }

    @Before
    public void keychain() throws Exception {
        keychainCertificate = TestCertificates.osStore(tmp.newFolder("keychain"));
    }

    @Test
    public void keychainRowDecryptsWithTheKeychainsKey() throws Exception {
        RoundTrip trip = new RoundTrip(tmp, keychainCertificate);
        Thread program = trip.decrypt();
        Gui.select("Test User");
        Gui.press("Decrypt");
        trip.assertBothFilesBack(program);
    }

    @Test
    public void tokenRowDecryptsAfterItsPin() throws Exception {
        RoundTrip trip = new RoundTrip(tmp, TokenDecryptTest.CERTIFICATE);
        Thread program = trip.decrypt();
        Gui.select("Token User");
        Gui.press("Decrypt");
        Gui.enterPin(TokenDecryptTest.PIN);
        trip.assertBothFilesBack(program);
    }
}
