/*
 * Stand-in for the operating system's certificate stores, which these machines lack: the Windows
 * user's store (provider SunMSCAPI, KeyStore type WINDOWS-MY) and the macOS keychain (provider
 * Apple, KeyStore type KeychainStore). Both read a PKCS#12 file, whose path and password the system
 * properties oshost.store and oshost.password give, as the real stores read the user's own when
 * loaded with no stream and no password. Only the KeyStore members that the program calls work.
 */
package oshost;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.Callable;

public class StoreProvider extends Provider {

    public StoreProvider(String name, String keyStoreType) {
        super(name, "1.0", "Stand-in for the " + keyStoreType + " certificate store");
        put("KeyStore." + keyStoreType, FileStore.class.getName());
    }

    public static class FileStore extends KeyStoreSpi {

        private final KeyStore file;
        private final char[] password = System.getProperty("oshost.password", "").toCharArray();

        public FileStore() throws Exception {
            file = KeyStore.getInstance("PKCS12");
        }

        public void engineLoad(InputStream stream, char[] ignored) throws java.io.IOException {
            try (InputStream in = new FileInputStream(System.getProperty("oshost.store"))) {
                file.load(in, password);
            } catch (java.security.GeneralSecurityException e) {
                throw new java.io.IOException(e);
            }
        }

        /** The file's answer; null where the file was not loaded or the entry cannot be read. */
        private <T> T read(Callable<T> call) {
            try {
                return call.call();
            } catch (Exception e) {
                return null;
            }
        }

        public Key engineGetKey(String alias, char[] ignored) {
            return read(() -> file.getKey(alias, password));
        }

        public Certificate[] engineGetCertificateChain(String alias) {
            return read(() -> file.getCertificateChain(alias));
        }

        public Certificate engineGetCertificate(String alias) {
            return read(() -> file.getCertificate(alias));
        }

        public Enumeration<String> engineAliases() {
            return read(file::aliases);
        }

        public boolean engineIsKeyEntry(String alias) {
            return Boolean.TRUE.equals(read(() -> file.isKeyEntry(alias)));
        }

        public Date engineGetCreationDate(String alias) {
            throw new UnsupportedOperationException();
        }

        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        public void engineDeleteEntry(String alias) {
            throw new UnsupportedOperationException();
        }

        /**
         * This stub throws here, so KeyStore.containsAlias fails, unlike the real stores, which
         * answer it.
         */
        public boolean engineContainsAlias(String alias) {
            throw new UnsupportedOperationException();
        }

        /**
         * This stub also throws here, so KeyStore.size fails, unlike the real stores, which count
         * their entries.
         */
        public int engineSize() {
            throw new UnsupportedOperationException();
        }

        public boolean engineIsCertificateEntry(String alias) {
            throw new UnsupportedOperationException();
        }

        public String engineGetCertificateAlias(Certificate cert) {
            throw new UnsupportedOperationException();
        }

        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }
    }
}
