/*
 * Runs decrypt with the host set to Windows, with the certificate store read from a PKCS#12 file
 * through system properties. It checks a full round trip, then checks that a store that cannot be
 * read, or that holds no entries, ends the request with "-1".
 */
package selnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oshost.Launcher;
import selnenia.core.Websigner;

/**
 * The Windows branch of decrypt, on the stand-in of the user's certificate store.
 */
public class WindowsStoreTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void onWindows() {
        // Set once for the whole class, before any test runs.
        Launcher.host("Windows 10");
    }

    @Test
    public void decryptWithTheStoresKeyBringsBothFilesBack() throws Exception {
        // osStore writes the key entry under the temporary root and returns the certificate that
        // encrypt uses.
        RoundTrip trip = new RoundTrip(tmp, TestCertificates.osStore(tmp.getRoot()));
        Thread program = trip.decrypt();
        Gui.select("Test User");
        Gui.press("Decrypt");
        trip.assertBothFilesBack(program);
    }

    @Test
    public void anUnreadableOrEmptyStoreAbortsTheRequest() throws Exception {
        TestCertificates.osStore(tmp.getRoot());
        // The file stays the same but the password does not match, so the store cannot be opened.
        System.setProperty("oshost.password", "wrong");
        // Set here because this test builds Websigner directly instead of through run, which is
        // where the loader is otherwise set.
        Store.setLoader(new EvaultLoader(null));
        assertEquals("-1", new Websigner("in").getSignerStatus());
        // After the refusal, the loader must not be left on screen.
        assertFalse(Store.getLoader().isVisible());

        // A valid store with no entries should also give "-1".
        KeyStore empty = KeyStore.getInstance("PKCS12");
        empty.load(null, null);
        File file = tmp.newFile("empty.p12");
        try (OutputStream out = new FileOutputStream(file)) {
            empty.store(out, "secret".toCharArray());
        }
        System.setProperty("oshost.store", file.getPath());
        System.setProperty("oshost.password", "secret");
        assertEquals("-1", new Websigner("in").getSignerStatus());
    }
}
