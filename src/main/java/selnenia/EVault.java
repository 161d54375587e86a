/*
 * Parses the command line and runs one action: encrypt wraps each input file for a certificate,
 * and decrypt unwraps files with a key the user picks. run validates the arguments, copies them
 * into the shared Store, then calls encrypt or decrypt, which read all their settings back from
 * Store. Both actions report their outcome and counts into Store, and main then reads that outcome
 * to show the popup and choose the exit code. So Store must be filled before either action runs.
 */
package selnenia;

import selnenia.core.Infotray;
import selnenia.core.KeystoreEntry;
import selnenia.core.Websigner;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The program's start and its file encryption and decryption. An encrypted file holds a fresh AES
 * key wrapped with the certificate's RSA public key, the IV, then the content under AES/CBC.
 */
public class EVault {

    /**
     * PKCS#1 padding makes the wrapped AES key exactly as long as the RSA modulus in bytes. For a
     * 2048-bit key that is 256 bytes, and decrypt relies on this to find where the IV starts.
     */
    private static final String RSA = "RSA/ECB/PKCS1Padding";
    private static final String AES = "AES/CBC/PKCS5Padding";
    /**
     * Equal to the AES block size, which is the length of a CBC IV. decrypt reads exactly this
     * many bytes after the wrapped key.
     */
    private static final int IV_LENGTH = 16;

    public static void main(String[] args) throws InterruptedException {
        // Wrong arguments print the usage and exit with 2 without showing the popup. Otherwise the
        // exit code is 0 on success and 1 on failure, taken from the status flag that report sets.
        if (!run(args)) {
            System.out.println("Usage: java -jar security.jar encrypt <input file or folder> <output folder> <certificate file>");
            System.out.println("       java -jar security.jar decrypt <input file or folder> <output folder> [serial~issuer CN] [ENC|DSC]");
            System.exit(2);
        }
        Infotray infotray = new Infotray();
        infotray.change(Store.getCipherStatus());
        infotray.setVisible(true);
        System.out.println(Store.getCipherStatus());
        // Keeps the popup on screen for four seconds, because System.exit ends the process and
        // closes the window with it.
        Thread.sleep(4000);
        System.exit(Store.getStatusflag() ? 0 : 1);
    }

    /**
     * Puts the arguments into Store and runs the action. Returns false, doing nothing, when the
     * arguments are wrong.
     */
    static boolean run(String[] args) {
        // Encrypt needs exactly four arguments: action, input, output and certificate path.
        // Decrypt takes three to five, with the certificate details and the type being optional.
        // So "encrypt in out" is rejected, and "decrypt in out" is accepted.
        boolean encrypt = args.length == 4 && args[0].equals("encrypt");
        boolean decrypt = args.length >= 3 && args.length <= 5 && args[0].equals("decrypt");
        if (!encrypt && !decrypt) {
            return false;
        }
        Store.setAction(args[0]);
        Store.setInput(args[1]);
        Store.setOutput(args[2]);
        // Only encrypt uses the certificate path, and only decrypt uses the two optional values.
        // Each action blanks the fields it does not use, so values from an earlier run do not
        // carry over.
        Store.setDscpath(encrypt ? args[3] : "");
        Store.setCertificateDetails(decrypt && args.length > 3 ? args[3] : "");
        Store.setcertType(decrypt && args.length > 4 ? args[4] : "");
        // A path that does not exist is not a directory, so it is treated as a single file and
        // fails later when it is read.
        Store.setisfolderFlag(new File(args[1]).isDirectory());
        // Created before either action runs, because both actions show and hide this loader.
        Store.setLoader(new EvaultLoader(null));
        if (encrypt) {
            new EVault().encrypt();
        } else {
            new EVault().decrypt();
        }
        return true;
    }

    public void encrypt() {
        File[] files = inputFiles(false);
        int count = 0;
        // The certificate is read once, and one RSA cipher wraps the key of every file. A missing
        // certificate file fails here, before any output is written.
        try (InputStream in = new FileInputStream(Store.getDscpath())) {
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            Cipher rsa = Cipher.getInstance(RSA);
            rsa.init(Cipher.ENCRYPT_MODE, certificate.getPublicKey());
            Store.getLoader().setVisible(true);
            for (File file : files) {
                // The progress text is posted to the event thread. The lambda captures the loop
                // variable, so each message names its own file.
                EventQueue.invokeLater(() -> Store.getLoader().change("Encrypting " + file.getName()));
                SecretKey key = generator.generateKey();
                // A new cipher is made for each file. It is initialised without an IV, so the
                // provider makes a random one, which is read back with getIV and written out.
                Cipher aes = Cipher.getInstance(AES);
                aes.init(Cipher.ENCRYPT_MODE, key);
                // The whole file is read into memory and encrypted in one call. This happens
                // before the output is opened, so a file that cannot be read leaves no output
                // behind.
                byte[] content = aes.doFinal(Files.readAllBytes(file.toPath()));
                // The output name is the input name plus ".enc", so "a.txt" becomes "a.txt.enc".
                // An existing file of that name is overwritten.
                try (OutputStream out = new FileOutputStream(new File(Store.getOutput(), file.getName() + ".enc"))) {
                    out.write(rsa.doFinal(key.getEncoded()));
                    out.write(aes.getIV());
                    out.write(content);
                }
                // A file is counted only after its output stream has closed. A failure part-way
                // leaves the earlier outputs in place and keeps their count.
                count++;
            }
            report(count + " file(s) encrypted successfully", null);
        } catch (Exception e) {
            report("Encryption failed: " + e, e.toString());
        } finally {
            Store.getLoader().setVisible(false);
            // These run on success and on failure alike. The count holds the files completed, and
            // setCount holds the total, so the two together show how far the run got.
            Store.setEncCount(String.valueOf(count));
            Store.setCount(files.length);
        }
    }

    /**
     * Lets the user pick the certificate in Websigner, then decrypts with the private key of the
     * entry that it stored.
     */
    public void decrypt() {
        Websigner websigner = new Websigner(Store.getInput());
        KeystoreEntry entry = Store.getKeystoreEntry();
        // The entry is read from Store as soon as the constructor returns, so the user's choice
        // must be complete by then. A cancelled choice returns before the loader is shown and
        // before any count is set.
        if (websigner.getSignerStatus().equals("-1") || entry == null) {
            report("No certificate chosen, nothing decrypted", "No certificate chosen");
            return;
        }
        File[] files = inputFiles(true);
        int count = 0;
        try {
            // A token's key lives in its own provider, which Cipher can pick only once installed.
            Security.addProvider(entry.getProvider());
            // The modulus length in bytes, rounded up, gives the length of the wrapped key at the
            // start of each file. For example, 2048 bits gives (2048+7)/8 = 256, and 2047 bits
            // also gives 256.
            int keyLength = (((RSAPublicKey) entry.getCertificate().getPublicKey()).getModulus().bitLength() + 7) / 8;
            Cipher rsa = Cipher.getInstance(RSA);
            rsa.init(Cipher.DECRYPT_MODE, entry.getPrivateKey());
            Store.getLoader().setVisible(true);
            for (File file : files) {
                EventQueue.invokeLater(() -> Store.getLoader().change("Decrypting " + file.getName()));
                byte[] data = Files.readAllBytes(file.toPath());
                // Only the first keyLength bytes are decrypted with RSA, and the result is the AES
                // key.
                SecretKey key = new SecretKeySpec(rsa.doFinal(data, 0, keyLength), "AES");
                Cipher aes = Cipher.getInstance(AES);
                // The IV is taken from the 16 bytes that follow the wrapped key.
                aes.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, keyLength, IV_LENGTH));
                // The ciphertext starts here. With a 2048-bit key it starts at 256 + 16 = 272, and
                // it runs to the end of the file.
                int offset = keyLength + IV_LENGTH;
                // Removes one trailing ".enc", so "a.txt.enc" becomes "a.txt". A single input file
                // is not filtered by its name, and a name without ".enc" is kept as it is.
                String name = file.getName().replaceFirst("\\.enc$", "");
                // The plaintext is written in one call and overwrites any file of that name.
                Files.write(new File(Store.getOutput(), name).toPath(), aes.doFinal(data, offset, data.length - offset));
                count++;
            }
            report(count + " file(s) decrypted successfully", null);
        } catch (Exception e) {
            report("Decryption failed: " + e, e.toString());
        } finally {
            Store.getLoader().setVisible(false);
            Store.setDecCount(String.valueOf(count));
            Store.setCount(files.length);
        }
    }

    /**
     * The input file alone, or the files of the input folder; for decryption only its .enc files.
     */
    private static File[] inputFiles(boolean encrypted) {
        File input = new File(Store.getInput());
        // A single file is returned even if it does not exist. The read in the action then fails
        // and is reported.
        if (!Store.getisfolderFlag()) {
            return new File[] { input };
        }
        // Only regular files directly in the folder are listed, so subfolders are neither included
        // nor searched. For decryption the name must also end in ".enc".
        return input.listFiles(file -> file.isFile() && (!encrypted || file.getName().endsWith(".enc")));
    }

    /**
     * The status flag is true only when no error text is given. Both actions pass null only on
     * success, and main reads this flag to choose the exit code.
     */
    private static void report(String status, String error) {
        Store.setCipherStatus(status);
        Store.setStatusflag(error == null);
        Store.setError(error);
    }
}
