/*
 * Builds RSA key pairs and X.509 v3 certificates for the tests. certificate lets a test choose the
 * issuer, key usage, expiry and policy, and osStore saves a key entry to a PKCS#12 file and sets
 * the system properties that the OS store branches read.
 */
package selnenia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Makes RSA key pairs and certificates for the tests.
 */
public class TestCertificates {

    /**
     * Sets both flags, so the certificate can be used for decryption as well as signing.
     */
    public static final int ENCRYPTION = KeyUsage.keyEncipherment | KeyUsage.digitalSignature;
    /**
     * Computed when the class loads, one year ahead of that moment.
     */
    public static final Date NEXT_YEAR = new Date(System.currentTimeMillis() + 365L * 86400000L);

    /**
     * Writes a PKCS#12 file with the key entry of a "Test User" encryption certificate, points
     * the OS store stand-ins at it, and returns the certificate's file.
     */
    public static File osStore(File directory) throws Exception {
        KeyPair pair = keyPair();
        X509Certificate certificate = certificate(pair, "Test CA", ENCRYPTION, NEXT_YEAR, null);
        KeyStore store = KeyStore.getInstance("PKCS12");
        // Loading with nulls creates an empty in-memory store, which must happen before entries
        // can be added.
        store.load(null, null);
        // The key password equals the store password, both of which are "secret".
        store.setKeyEntry("user", pair.getPrivate(), "secret".toCharArray(), new Certificate[] { certificate });
        File file = new File(directory, "store.p12");
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, "secret".toCharArray());
        }
        // These properties point the OS store branches at the file. WindowsStoreTest later
        // overrides the password to make the store unreadable.
        System.setProperty("oshost.store", file.getPath());
        System.setProperty("oshost.password", "secret");
        // The certificate alone, DER-encoded, is what encrypt needs.
        File certificateFile = new File(directory, "store.cer");
        Files.write(certificateFile.toPath(), certificate.getEncoded());
        return certificateFile;
    }

    public static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 2048-bit modulus makes each wrapped AES key 256 bytes long.
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /**
     * A certificate for the pair's public key, issued by issuerCn and valid for two years up to
     * notAfter; keyUsage 0 and a null policyOid leave their extensions out.
     */
    public static X509Certificate certificate(KeyPair pair, String issuerCn, int keyUsage, Date notAfter,
            String policyOid) throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        // Uses nanoTime so that certificates made in one run get distinct serials. UtilTest
        // depends on this when it looks certificates up by serial.
        generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        generator.setIssuerDN(new X500Principal("CN=" + issuerCn + ", O=Test"));
        // Every certificate has the same subject, so dialog rows are found by the name "Test
        // User".
        generator.setSubjectDN(new X500Principal("CN=Test User, O=Test"));
        // The validity starts 730 days before notAfter. With NEXT_YEAR it began about a year ago,
        // and with a notAfter one day in the past the certificate has just expired.
        generator.setNotBefore(new Date(notAfter.getTime() - 730L * 86400000L));
        generator.setNotAfter(notAfter);
        generator.setPublicKey(pair.getPublic());
        generator.setSignatureAlgorithm("SHA256withRSA");
        if (keyUsage != 0) {
            // The key usage extension is marked critical. It is left out entirely when keyUsage is
            // 0.
            generator.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(keyUsage));
        }
        if (policyOid != null) {
            generator.addExtension(X509Extensions.CertificatePolicies, false,
                    new DERSequence(new PolicyInformation(new DERObjectIdentifier(policyOid))));
        }
        // The certificate is signed with the pair's own private key, even though the issuer name
        // differs from the subject.
        return generator.generate(pair.getPrivate());
    }
}
