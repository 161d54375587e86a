/*
 * Tests which key store aliases Util.getTableEntries lists: by certificate type, by serial and
 * issuer, by issuer prefix, by template id, and with or without checking validity. Each test
 * builds a fresh store from certificates that differ only in the fields under test.
 */
package selnenia.core;

import static org.junit.Assert.assertEquals;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import selnenia.TestCertificates;

/**
 * The selection rules of the certificate table, on a key store of the test's own certificates.
 */
public class UtilTest {

    /**
     * Shared by every test. The certificates still differ, because each gets its own serial.
     */
    private static KeyPair pair;
    private KeyStore store;

    @BeforeClass
    public static void makeKeyPair() throws Exception {
        pair = TestCertificates.keyPair();
    }

    @Before
    public void emptyStore() throws Exception {
        // Each test starts with an empty store.
        store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
    }

    private X509Certificate add(String alias, String issuerCn, int keyUsage, Date notAfter, String policyOid)
            throws Exception {
        X509Certificate certificate = TestCertificates.certificate(pair, issuerCn, keyUsage, notAfter, policyOid);
        // Stores a key entry with a one-certificate chain, which is the kind of entry the table
        // lists.
        store.setKeyEntry(alias, pair.getPrivate(), "pw".toCharArray(), new Certificate[] { certificate });
        return certificate;
    }

    private List<String> listed(String value, boolean checkValidity, String issuer, String type, String templateId)
            throws Exception {
        // The aliases are sorted so the comparisons do not depend on the order in which they are
        // listed.
        List<String> aliases = new ArrayList<>(
                Util.getTableEntries(value, store, null, checkValidity, issuer, type, templateId).getAliases());
        Collections.sort(aliases);
        return aliases;
    }

    @Test
    public void certTypeEncAndDscFollowKeyUsage() throws Exception {
        add("enc", "Test CA", KeyUsage.keyEncipherment, TestCertificates.NEXT_YEAR, null);
        add("dsc", "Test CA", KeyUsage.digitalSignature, TestCertificates.NEXT_YEAR, null);
        // Key usage 0 leaves out the extension, so this certificate has no usage restriction.
        add("unrestricted", "Test CA", 0, TestCertificates.NEXT_YEAR, null);

        // ENC lists only keyEncipherment, and DSC lists only digitalSignature. The unrestricted
        // certificate matches neither type and appears only when the type is empty.
        assertEquals(Arrays.asList("enc"), listed("", true, null, "ENC", "0"));
        assertEquals(Arrays.asList("dsc"), listed("", true, null, "DSC", "0"));
        assertEquals(Arrays.asList("dsc", "enc", "unrestricted"), listed("", true, null, "", "0"));
    }

    @Test
    public void serialAndIssuerCnListOnlyThatCertificate() throws Exception {
        List<String> aliases = Arrays.asList("a", "b", "c");
        List<X509Certificate> certificates = new ArrayList<>();
        for (String alias : aliases) {
            certificates.add(add(alias, "Test CA", KeyUsage.keyEncipherment, TestCertificates.NEXT_YEAR, null));
        }
        for (int i = 0; i < aliases.size(); i++) {
            // The serial is written in lowercase hex and joined to the issuer CN by "~". Matching
            // "test ca" against "Test CA" shows that the issuer comparison ignores case.
            String serial = certificates.get(i).getSerialNumber().toString(16);
            assertEquals(Arrays.asList(aliases.get(i)), listed(serial + "~test ca", true, null, "", "0"));
            // The right serial with a different issuer CN lists nothing.
            assertEquals(Collections.emptyList(), listed(serial + "~Other CA", true, null, "", "0"));
        }
    }

    @Test
    public void issuerFilterIsAPrefixOfTheIssuerCn() throws Exception {
        add("test", "Test CA", KeyUsage.keyEncipherment, TestCertificates.NEXT_YEAR, null);
        add("other", "Other CA", KeyUsage.keyEncipherment, TestCertificates.NEXT_YEAR, null);

        // "Test" is a prefix of "Test CA" but not of "Other CA", so only one alias is listed.
        assertEquals(Arrays.asList("test"), listed("", true, "Test", "", "0"));
    }

    @Test
    public void templateIdChoosesThePolicyClass() throws Exception {
        add("policy2", "Test CA", KeyUsage.keyEncipherment, TestCertificates.NEXT_YEAR, "2.16.356.100.2.2");
        add("policy3", "Test CA", KeyUsage.keyEncipherment, TestCertificates.NEXT_YEAR, "2.16.356.100.2.3");
        add("policy5", "Test CA", KeyUsage.keyEncipherment, TestCertificates.NEXT_YEAR, "2.16.356.100.2.5");
        add("issuer2", "Test Class 2 CA", KeyUsage.keyEncipherment, TestCertificates.NEXT_YEAR, null);
        add("unnamed", "Test CA", KeyUsage.keyEncipherment, TestCertificates.NEXT_YEAR, null);

        // Template 2 lists the certificate with the policy ending in .2 and the one whose issuer
        // CN contains "Class 2". The other policies are not listed.
        assertEquals(Arrays.asList("issuer2", "policy2"), listed("", true, null, "", "2"));
        // Template 3 lists the .3 policy and also the certificate with no policy whose issuer
        // names no class. The .5 policy appears in neither list.
        assertEquals(Arrays.asList("policy3", "unnamed"), listed("", true, null, "", "3"));
    }

    @Test
    public void expiredCertificatesAreLeftOutOnlyWhenValidityIsChecked() throws Exception {
        add("valid", "Test CA", KeyUsage.keyEncipherment, TestCertificates.NEXT_YEAR, null);
        // Expired one day ago, so its validity began about two years ago.
        add("expired", "Test CA", KeyUsage.keyEncipherment, new Date(System.currentTimeMillis() - 86400000L), null);

        assertEquals(Arrays.asList("valid"), listed("", true, null, "", "0"));
        // With the validity check off, both certificates are listed.
        assertEquals(Arrays.asList("expired", "valid"), listed("", false, null, "", "0"));
    }
}
