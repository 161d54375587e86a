/*
 * Tests encryption through run: the files written for a folder, the errors for a missing
 * certificate or input, and the rejection of bad arguments. A final test checks where the outcome
 * popup is placed. Certificates come from TestCertificates, so no files outside the temporary
 * folder are needed.
 */
package selnenia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import selnenia.core.Infotray;

public class EVaultTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the DER encoding of a fresh encryption certificate, which encrypt reads with
     * CertificateFactory.
     */
    private File certificateFile() throws Exception {
        File file = tmp.newFile("user.cer");
        Files.write(file.toPath(), TestCertificates.certificate(TestCertificates.keyPair(), "Test CA",
                TestCertificates.ENCRYPTION, TestCertificates.NEXT_YEAR, null).getEncoded());
        return file;
    }

    @Test
    public void encryptWritesAnEncFileForEachFileOfTheFolder() throws Exception {
        // RoundTrip encrypts its folder of two files during construction, so Store already holds
        // the outcome here.
        RoundTrip trip = new RoundTrip(tmp, certificateFile());

        assertEquals("2 file(s) encrypted successfully", Store.getCipherStatus());
        assertTrue(Store.getStatusflag());
        String[] written = trip.encrypted.list();
        // Sorted because File.list returns names in no fixed order.
        Arrays.sort(written);
        assertArrayEquals(new String[] { "a.txt.enc", "b.bin.enc" }, written);
    }

    @Test
    public void encryptReportsAMissingCertificateOrInputAsAnError() throws Exception {
        File out = tmp.newFolder("out");
        File input = tmp.newFile("a.txt");

        // The missing certificate makes the FileInputStream in encrypt fail, and the failure is
        // reported as "Encryption failed: ...".
        EVault.run(new String[] { "encrypt", input.getPath(), out.getPath(), "missing.cer" });
        assertFalse(Store.getStatusflag());
        assertTrue(Store.getCipherStatus(), Store.getCipherStatus().startsWith("Encryption failed"));

        // The missing input is not a directory, so it is treated as a single file. Its read fails
        // before any output file is opened, so the output folder stays empty.
        EVault.run(new String[] { "encrypt", "missing.txt", out.getPath(), certificateFile().getPath() });
        assertFalse(Store.getStatusflag());
        assertEquals(0, out.list().length);
    }

    @Test
    public void wrongArgumentsRunNothing() {
        // Three arguments are too few for encrypt, and "sign" is not an action. run returns false
        // before it touches Store.
        assertFalse(EVault.run(new String[] { "encrypt", "in", "out" }));
        assertFalse(EVault.run(new String[] { "sign", "in", "out", "x.cer" }));
    }

    @Test
    public void theOutcomePopupFitsOnTheScreen() {
        Infotray infotray = new Infotray();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // The popup must lie fully inside the screen on both axes.
        assertTrue(infotray.getX() >= 0 && infotray.getX() + infotray.getWidth() <= screen.width);
        assertTrue(infotray.getY() >= 0 && infotray.getY() + infotray.getHeight() <= screen.height);
    }
}
