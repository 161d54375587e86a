package selnenia;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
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

    public static final int ENCRYPTION = KeyUsage.keyEncipherment | KeyUsage.digitalSignature;

    public static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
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
        generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        generator.setIssuerDN(new X500Principal("CN=" + issuerCn + ", O=Test"));
        generator.setSubjectDN(new X500Principal("CN=Test User, O=Test"));
        generator.setNotBefore(new Date(notAfter.getTime() - 730L * 86400000L));
        generator.setNotAfter(notAfter);
        generator.setPublicKey(pair.getPublic());
        generator.setSignatureAlgorithm("SHA256withRSA");
        if (keyUsage != 0) {
            generator.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(keyUsage));
        }
        if (policyOid != null) {
            generator.addExtension(X509Extensions.CertificatePolicies, false,
                    new DERSequence(new PolicyInformation(new DERObjectIdentifier(policyOid))));
        }
        return generator.generate(pair.getPrivate());
    }
}
