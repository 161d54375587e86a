/*
 * Opens a PKCS#11 hardware-token key store through the JDK's SunPKCS11 provider by trying a fixed
 * sequence of native library and slot configurations until one loads. init must run first: it
 * stores the PIN, the configured provider and the loaded keyStore, which all the other methods
 * read. getTableEntries loads a fresh key store from that same provider and PIN, passes it to
 * Util.getTableEntries, and on success caches the aliases and replaces keyStore. getPrivateKey,
 * getKeyStoreEntry and getCertificate then read keys and certificates from whichever key store was
 * stored last.
 */
package selnenia.core;

import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;

public class LinuxStore {

    /**
     * The key store type registered by the SunPKCS11 provider.
     */
    private static String keyStoreType = "PKCS11";
    /**
     * Stays null until getTableEntries succeeds.
     */
    private List<String> aliases = null;
    /**
     * Set by init on success and replaced by getTableEntries; it stays null if init never
     * succeeded.
     */
    private KeyStore keyStore = null;
    private KeyStore tableStore = null;
    /**
     * The PIN given to init, reused by getTableEntries when it loads again.
     */
    private char[] password = null;
    /**
     * Set true before each load attempt in init and reset to false when that attempt fails, so the
     * next attempt runs. It stays true after a success.
     */
    private boolean loading = false;
    private Provider cachedProvider = null;
    private String config;
    /**
     * The provider from the last configure call. It is null if configure itself threw, but still
     * holds the provider if only the load failed.
     */
    private Provider provider = null;
    /**
     * Empty until init runs, then "success" or "fail".
     */
    private String status = "";

    /**
     * Always returns null; the provider built by init is kept in the private field instead.
     */
    public Provider getInitProvider() {
        return null;
    }

    /**
     * If init has not produced a provider, KeyStore.getInstance rejects the null provider; the
     * generic catch then prints the error and returns null. A CertificateException during load
     * also returns null.
     */
    public TableEntriesBean getTableEntries(String certificateDetails, boolean checkValidity, String issuer, String certType, String templateId) {
        try {
            System.out.println("++++++++++++++ Added provider - " + provider +" ++++++++++++++");
            tableStore = KeyStore.getInstance(keyStoreType, provider);
            try {
                tableStore.load(null, password);
            } catch (CertificateException ce) {
                return null;
            }

            TableEntriesBean tableEntries = Util.getTableEntries(certificateDetails, tableStore, null, checkValidity, issuer, certType, templateId);
            // aliases and keyStore change only after Util.getTableEntries returns, so any failure
            // leaves the earlier key store in place.
            aliases = tableEntries.getAliases();
            keyStore = tableStore;
            return tableEntries;
        } catch (IOException ie) {
            ie.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException ke) {
            ke.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * No key password is passed because the token PIN was already supplied at load. Returns null
     * for an unknown alias, and also returns null (with a printed trace) if keyStore is null or
     * the key is not a PrivateKey.
     */
    public PrivateKey getPrivateKey(String id) {
        try {
            Key key = null;
            if ((key = this.keyStore.getKey(id, null)) != null) {
                return (PrivateKey) key;
            }
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Tries each token configuration in order and returns "success" at the first that loads.
     * Returns "fail", or the exception message when it is "load failed", which stops the remaining
     * attempts.
     */
    public String init(char[] passwd) {

        System.out.println("inside init");
        // Kept so that getTableEntries can reload the token with the same PIN.
        password = passwd;
        String message = null;
        System.out.println("Loading inside Linux Store....");
        // If init is called again after a success, loading is still true, so every attempt block
        // is skipped and the earlier "success" status is returned without reloading.
        if (!loading) {
            loading = true;
            // code for watchdata

            System.out.println("Loading windows store inside Linux for watchdata...");
            // SunPKCS11 configuration: a provider name plus the path of the native PKCS#11 library
            // to load.
            config = "name = SmartCard\n"
                    + "library =" + "/usr/lib/WatchData/eMudhra_3.4.3/lib/libwdpkcs_eMudhra_343.so";
            System.out.println("Configuration settings. \n" +config );
            provider = null;
            try {
                // The JDK's SunPKCS11 provider takes the configuration text itself after "--".
                provider = Security.getProvider("SunPKCS11").configure("--" + config);
                KeyStore ks = KeyStore.getInstance(keyStoreType, provider);
                // The input stream is null, as PKCS#11 key stores read from the token itself, and
                // the password is passed as the token PIN. Any failure, such as an absent library
                // or token, falls into the catch below.
                ks.load(null, password);
                this.keyStore = ks;
                status = "success";
                return status;

            } catch (Exception ex) {
                status = "fail";
                loading = false;
                System.out.println("Failed for Watchdata check in Linux - " + ex);
                // The message is kept so it can be compared with "load failed" before the next
                // attempt.
                message = ex.getMessage();
                System.out.println("error msg==>>" + message);

            }
        }
        System.out.println("check==>>" + message);

        // A "load failed" message ends init at once and is returned as is; any other failure
        // message lets the next configuration be tried.
        if ("load failed".equals(message)) {
            System.out.println("returning status");
            return message;
        }
        // Second attempt, using the TrustKey build of the same vendor library.
        if (!loading) {
                    loading = true;
            // code for watchdata for trustkey 
            System.out.println("Loading windows store inside Linux for trustkey...");
            config = "name = SmartCard\n"
                    + "library =" + "/usr/lib/WatchData/TRUSTKEY/lib/libwdpkcs_TRUSTKEY.so";
             System.out.println("Configuration settings. \n" +config );
            provider = null;
            try {
                provider = Security.getProvider("SunPKCS11").configure("--" + config);
                KeyStore ks = KeyStore.getInstance(keyStoreType, provider);
                ks.load(null, password);
                this.keyStore = ks;
                status = "success";
                return status;

            } catch (Exception ex) {
                status = "fail";
                loading = false;
                System.out.println("Failed for Watchdata check in Linux - " + ex);
                message = ex.getMessage();
                System.out.println("error msg==>>" + message);

            }
        }
        if ("load failed".equals(message)) {
            System.out.println("returning status");
            return message;
        }
        if (!loading) {
        
            loading = true;
            // code for epass2003
            System.out.println("Loading windows store inside Ubuntu for epass2003...");
            String libPath = "libcastle.so.1.0.0";
            String libName = "ePass2003";
            String lib = "/usr/lib/redist/" + libPath;
            // For example, "ePass2003" has no spaces, so the name is unchanged. This configuration
            // fixes slot 1, and its attributes block sets CKA_TOKEN and CKA_LOCAL to true for
            // every object.
            config = new StringBuilder("name = ").append(
                    libName.replace(' ', '_')).append("\n").append("library = ").append(lib).append("\n slot = 1 \n attributes = compatibility \n").append("attributes(*,*,*)=\n").append("{\n").append("CKA_TOKEN=true\n").append("CKA_LOCAL=true\n").append("}").toString();
            provider = null;
            try {
                provider = Security.getProvider("SunPKCS11").configure("--" + config);
                KeyStore ks = KeyStore.getInstance(keyStoreType, provider);
                ks.load(null, password);
                this.keyStore = ks;
                status = "success";
                return status;

            } catch (Exception ex) {
                status = "fail";
                loading = false;
                System.out.println("Failed for epass2003 check in Ubuntu 12 - " + ex);
                message = ex.getMessage();
                System.out.println("error msg==>>" + message);

            }
        }
        if ("load failed".equals(message)) {
            System.out.println("returning status");
            return message;
        }
        // Final stage: the same eToken library is tried on slots 0, 1, 2 and 3 in turn, each
        // nested in the previous attempt's catch.
        if (!loading) {
            
            loading = true;
            config = "name = eToken\n"
                    + "library = /usr/lib/libeTPkcs11.so\n"
                    + "attributes = compatibility\n"
                    + "attributes(*, *, *) = {\n"
                    + "CKA_TOKEN = true\n"
                    + "}\n"
                    + "slot = 0";
            System.out.println("Loading windows store inside Linux for Aladdin slot 0 ...");
            provider = null;
            try {
                provider = Security.getProvider("SunPKCS11").configure("--" + config);
                KeyStore ks = KeyStore.getInstance(keyStoreType, provider);
                ks.load(null, password);
                this.keyStore = ks;
                status = "success";
                return status;

            } catch (Exception ex) {
                System.out.println("Exception inside windowsstore..." + ex);
                loading = false;
                status = "fail";
                message = ex.getMessage();
                System.out.println("error msg==>>" + message);
                // Checked before each next slot so that "load failed" still stops the chain; after
                // slot 3 there is no check, and control falls through to the final return.
                if ("load failed".equals(message)) {
                    System.out.println("returning status");
                    return message;
                }
                config = "name = eToken\n"
                        + "library = /usr/lib/libeTPkcs11.so\n"
                        + "attributes = compatibility\n"
                        + "attributes(*, *, *) = {\n"
                        + "CKA_TOKEN = true\n"
                        + "}\n"
                        + "slot = 1";
                System.out.println("Loading windows store inside Linux for Aladdin slot 1 ...");
                provider = null;
                try {
                    provider = Security.getProvider("SunPKCS11").configure("--" + config);
                    KeyStore ks = KeyStore.getInstance(keyStoreType, provider);
                    ks.load(null, password);
                    this.keyStore = ks;
                    status = "success";
                    return status;

                } catch (Exception ex2) {
                    System.out.println("Exception inside windowsstore..." + ex2);
                    loading = false;
                    status = "fail";
                    message = ex2.getMessage();
                    System.out.println("error msg==>>" + message);

                    if ("load failed".equals(message)) {
                        System.out.println("returning status");
                        return message;
                    }
                    config = "name = eToken\n"
                            + "library = /usr/lib/libeTPkcs11.so\n"
                            + "attributes = compatibility\n"
                            + "attributes(*, *, *) = {\n"
                            + "CKA_TOKEN = true\n"
                            + "}\n"
                            + "slot = 2";
                    System.out.println("Loading windows store inside Linux for Aladdin slot 2 ...");
                    provider = null;
                    try {
                        provider = Security.getProvider("SunPKCS11").configure("--" + config);
                        KeyStore ks = KeyStore.getInstance(keyStoreType, provider);
                        ks.load(null, password);
                        this.keyStore = ks;
                        status = "success";
                        return status;

                    } catch (Exception ex3) {
                        System.out.println("Exception inside windowsstore..." + ex3);
                        loading = false;
                        status = "fail";
                        message = ex3.getMessage();
                        System.out.println("error msg==>>" + message);

                        if ("load failed".equals(message)) {
                            System.out.println("returning status");
                            return message;
                        }

                        config = "name = eToken\n"
                                + "library = /usr/lib/libeTPkcs11.so\n"
                                + "attributes = compatibility\n"
                                + "attributes(*, *, *) = {\n"
                                + "CKA_TOKEN = true\n"
                                + "}\n"
                                + "slot = 3";
                        System.out.println("Loading windows store inside Linux for Aladdin slot 3 ...");
                        provider = null;
                        try {
                            provider = Security.getProvider("SunPKCS11").configure("--" + config);
                            KeyStore ks = KeyStore.getInstance(keyStoreType, provider);
                            ks.load(null, password);
                            this.keyStore = ks;
                            status = "success";
                            return status;

                        } catch (Exception ex4) {
                            System.out.println("Exception inside windowsstore..." + ex4);
                            loading = false;
                            status = "fail";
                            message = ex4.getMessage();
                            System.out.println("error msg==>>" + message);

                        }
                    }
                }
            }
        }
        // Reached only when every attempt failed without a "load failed" message, which returns
        // "fail", or when loading was already true on entry, which returns the earlier "success".
        return status;
    }

    public List<String> getAliasesList() {
        return aliases;
    }

    public KeystoreEntry getKeyStoreEntry(String id, String alias, JDialog loader) {
        // Reads from the current keyStore under alias. The private key is null when getPrivateKey
        // finds none.
        KeystoreEntry entry = new KeystoreEntry(keyStore, alias);
        entry.setPrivateKey(getPrivateKey(alias));
        return entry;
    }

    public KeystoreEntry getKeyStoreEntry(String id) {
        // Same as the overload above, but id is used as the alias.
        KeystoreEntry entry = new KeystoreEntry(keyStore, id);
        entry.setPrivateKey(getPrivateKey(id));
        return entry;
    }

    public Certificate getCertificate(String alias) {
        Certificate certificate = null;
        try {
            // Returns null when the alias is absent. A KeyStoreException is logged under the
            // WindowsStore logger name, and null is returned.
            certificate = this.keyStore.getCertificate(alias);
        } catch (KeyStoreException ex) {
            Logger.getLogger(WindowsStore.class.getName()).log(Level.SEVERE, null, ex);
        }
        return certificate;
    }
}
