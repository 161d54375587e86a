package selnenia;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oshost.Launcher;

/**
 * The Windows branch of decrypt, on the stand-in of the user's certificate store.
 */
public class WindowsStoreTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void onWindows() {
        Launcher.host("Windows 10");
    }

    @Test
    public void decryptWithTheStoresKeyBringsBothFilesBack() throws Exception {
        RoundTrip trip = new RoundTrip(tmp, TestCertificates.osStore(tmp.getRoot()));
        Thread program = trip.decrypt();
        Gui.select("Test User");
        Gui.press("Decrypt");
        trip.assertBothFilesBack(program);
    }
}
