/*
 * Runs decrypt with the host set to macOS. One test uses a keychain backed by a PKCS#12 file that
 * TestCertificates writes, and another uses the PKCS#11 token set up for TokenDecryptTest. The
 * dialogs are driven through Gui from the test thread. A last test reads a system token that needs
 * no login.
 */
package selnenia;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oshost.Launcher;
import selnenia.core.ReadPKCS11WithoutPIN;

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
        // Set once for the whole class, before any test builds its dialogs.
        Launcher.host("Mac OS X");
    }

    @Before
    public void keychain() throws Exception {
        // Each test gets a fresh keychain file. osStore also sets the system properties that point
        // to that file.
        keychainCertificate = TestCertificates.osStore(tmp.newFolder("keychain"));
    }

    @Test
    public void keychainRowDecryptsWithTheKeychainsKey() throws Exception {
        RoundTrip trip = new RoundTrip(tmp, keychainCertificate);
        Thread program = trip.decrypt();
        // "Test User" is the subject CN that TestCertificates gives every certificate.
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
        // A token row asks for its PIN only after Decrypt is pressed, unlike a keychain row.
        Gui.enterPin(TokenDecryptTest.PIN);
        trip.assertBothFilesBack(program);
    }

    @Test
    public void aTokenThatNeedsNoLoginIsReadToo() throws Exception {
        // p11-kit's trust module: the system's CA certificates on a token without login.
        Path module = Files.find(Paths.get("/usr/lib"), 3, (path, attributes) -> path.endsWith("pkcs11/p11-kit-trust.so"))
                .findFirst().get();
        assertFalse(new ReadPKCS11WithoutPIN().loadToken(module.toString()).isEmpty());
    }
}
