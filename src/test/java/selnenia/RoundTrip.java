package selnenia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.rules.TemporaryFolder;

/**
 * Two files encrypted through EVault for a certificate, to decrypt through the dialogs.
 */
public class RoundTrip {

    final File in;
    final File encrypted;
    final File decrypted;

    public RoundTrip(TemporaryFolder tmp, File certificate) throws Exception {
        in = tmp.newFolder("in");
        encrypted = tmp.newFolder("encrypted");
        decrypted = tmp.newFolder("decrypted");
        Files.write(new File(in, "a.txt").toPath(), "first file".getBytes());
        // Includes 0 and 255 so binary content is checked too.
        Files.write(new File(in, "b.bin").toPath(), new byte[] { 0, 1, 2, (byte) 255 });
        // Encryption runs on this thread and has finished when the constructor returns.
        assertTrue(EVault.run(new String[] { "encrypt", in.getPath(), encrypted.getPath(), certificate.getPath() }));
    }

    /** Starts the decryption, which waits for the user in its dialogs. */
    public Thread decrypt() {
        return Gui.start("decrypt", encrypted.getPath(), decrypted.getPath());
    }

    /** Waits for the program, then checks that both files came back. */
    public void assertBothFilesBack(Thread program) throws Exception {
        // After 60 seconds the test goes on, and a run still in progress fails the status check
        // instead of hanging.
        program.join(60000);
        assertEquals("2 file(s) decrypted successfully", Store.getCipherStatus());
        for (String name : new String[] { "a.txt", "b.bin" }) {
            assertArrayEquals(Files.readAllBytes(new File(in, name).toPath()),
                    Files.readAllBytes(new File(decrypted, name).toPath()));
        }
    }
}
