package selnenia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.util.Collections;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import emas.certviewer.CertViewer;
import selnenia.core.ReadPKCS11WithoutPIN;
import selnenia.core.Websigner;

/**
 * Decrypts with the SoftHSM2 token that stubs/softhsm-token.sh sets up, through the real dialogs.
 */
public class TokenDecryptTest {

    static final String PIN = "1234";
    static final File CERTIFICATE = new File("token.cer");
    static final String LIBRARY = "/usr/lib/softhsm/libsofthsm2.so";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File in;
    private File encrypted;
    private File decrypted;

    @Before
    public void encryptTwoFiles() throws Exception {
        in = tmp.newFolder("in");
        encrypted = tmp.newFolder("encrypted");
        decrypted = tmp.newFolder("decrypted");
        Files.write(new File(in, "a.txt").toPath(), "first file".getBytes());
        Files.write(new File(in, "b.bin").toPath(), new byte[] { 0, 1, 2, (byte) 255 });
        EVault.run(new String[] { "encrypt", in.getPath(), encrypted.getPath(), CERTIFICATE.getPath() });
    }

    private void chooseTheTokensCertificate() throws Exception {
        Gui.enterPin(PIN);
        JTable table = Gui.find(JTable.class, t -> SwingUtilities.getWindowAncestor(t) instanceof Websigner);
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
    }

    @Test
    public void decryptBringsBothFilesBack() throws Exception {
        Thread program = Gui.start("decrypt", encrypted.getPath(), decrypted.getPath());
        chooseTheTokensCertificate();
        Gui.press("View Certificate");
        Gui.find(CertViewer.class, viewer -> true);
        Gui.closed(Gui.press("Close"));
        Gui.press("Decrypt");
        program.join(60000);

        assertEquals("2 file(s) decrypted successfully", Store.getCipherStatus());
        for (String name : new String[] { "a.txt", "b.bin" }) {
            assertArrayEquals(Files.readAllBytes(new File(in, name).toPath()),
                    Files.readAllBytes(new File(decrypted, name).toPath()));
        }
    }

    @Test
    public void decryptWithNoRowAsksForOneAndExitDecryptsNothing() throws Exception {
        Thread program = Gui.start("decrypt", encrypted.getPath(), decrypted.getPath());
        Gui.enterPin(PIN);
        Gui.find(JTable.class, t -> SwingUtilities.getWindowAncestor(t) instanceof Websigner);
        Gui.press("Decrypt");
        assertEquals("Please select the certificate", Gui.answer("OK"));
        Gui.press("Exit");
        Gui.answer("Yes");
        program.join(60000);

        assertFalse(Store.getStatusflag());
        assertEquals(0, decrypted.list().length);
    }

    @Test
    public void theTokensCertificateIsReadWithoutPin() throws Exception {
        try (FileInputStream exported = new FileInputStream(CERTIFICATE)) {
            assertEquals(Collections.singletonList(CertificateFactory.getInstance("X.509").generateCertificate(exported)),
                    new ReadPKCS11WithoutPIN().loadToken(LIBRARY));
        }
    }
}
