/*
 * Wraps the Windows personal certificate store through the SunMSCAPI provider. getTableEntries or
 * init loads the store into keyStore. getTableEntries also rewrites aliases by reflection and
 * caches the alias list from the table bean. getPrivateKey, getCertificate and getKeyStoreEntry
 * look entries up in that loaded store, so one of the loading calls must succeed first.
 */
package selnenia.core;

import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

public class WindowsStore implements WebsignerKeystore {

	private Provider provider;

	private static String storeType = "WINDOWS-MY";

	private List<String> aliasList = null;

	private KeyStore keyStore = null;

	public WindowsStore() {
		provider = Security.getProvider("SunMSCAPI");
	}

	public TableEntriesBean getTableEntries(boolean isWindowsStore,
			String serialOrDnLabel) {

		// Stays null when the store cannot be created or loaded. keyStore and aliasList then keep
		// their earlier values.
		TableEntriesBean tableEntriesBean = null;

		try {

			KeyStore ks = KeyStore.getInstance(storeType, provider);

			try {
				// A null stream and password load from the system store itself rather than from a
				// file. A certificate error returns null before any state changes.
				ks.load(null, null);
			} catch (CertificateException e) {
				return null;
			}

			// Make aliases unique by appending the certificate hash code
			// to every alias that differs from it.
			try {
				java.lang.reflect.Field storeSpiField;
				storeSpiField = ks.getClass().getDeclaredField("keyStoreSpi");
				storeSpiField.setAccessible(true);
				KeyStoreSpi storeSpi = (KeyStoreSpi) storeSpiField.get(ks);

				// Only the MY store implementation is patched, and any other implementation keeps
				// its aliases as given.
				if ("sun.security.mscapi.KeyStore$MY".equals(storeSpi
						.getClass().getName())) {
					java.lang.reflect.Field entriesField;
					// The entries collection is declared on the enclosing class of the MY
					// subclass, so it is looked up there.
					entriesField = storeSpi.getClass().getEnclosingClass()
							.getDeclaredField("entries");
					entriesField.setAccessible(true);

					Collection entries = (Collection) entriesField.get(storeSpi);
					Iterator iter = entries.iterator();
					while (iter.hasNext()) {
						Object entry = iter.next();

						java.lang.reflect.Field certChainField;
						certChainField = entry.getClass().getDeclaredField(
								"certChain");
						certChainField.setAccessible(true);

						X509Certificate[] certChain = (X509Certificate[]) certChainField
								.get(entry);

						// For example, an entry with alias "John" whose first certificate hashes
						// to 12345 becomes "John - 12345". An entry whose alias is already "12345"
						// is left alone.
						String correctAlias = Integer.toString(certChain[0]
								.hashCode());

						java.lang.reflect.Field aliasField;
						aliasField = entry.getClass().getDeclaredField("alias");
						aliasField.setAccessible(true);

						String alias = (String) aliasField.get(entry);

						if (!alias.equals(correctAlias)) {
							aliasField.set(entry, alias.concat(" - ").concat(
									correctAlias));
						}
					}
				}
			} catch (Exception ex) {
				// A reflection failure is only printed, and the table is then built from the
				// aliases as the provider reported them.
				System.err.println(ex);
				ex.printStackTrace();
			}

			// Runs after the renaming, so the bean and the cached alias list carry the suffixed
			// aliases.
			tableEntriesBean = Util.getTableEntries(ks, isWindowsStore,
					serialOrDnLabel);
			aliasList = tableEntriesBean.getAliases();

			keyStore = ks;

		} catch (IOException e) {

			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		} catch (KeyStoreException e) {

			e.printStackTrace();
		}

		return tableEntriesBean;
	}

	public PrivateKey getPrivateKey(String alias) {
		PrivateKey key = null;
		try {

			// A null password is passed for every entry. A missing key gives null, and a key of
			// another type fails the cast, is printed and also gives null.
			Key k = keyStore.getKey(alias, null);

			if (k == null)
				return null;

			key = (PrivateKey) k;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return key;
	}

	/**
	 * Both arguments are ignored. It loads the store and returns "success", or logs the failure
	 * and returns null.
	 */
	public String init(String pkcs11NativeLib, char[] passwd) {

		try {
			KeyStore ks = KeyStore.getInstance(storeType, provider);
			ks.load(null, null);
			keyStore = ks;
			return "success";

		} catch (IOException ex) {
			Logger.getLogger(WindowsStore.class.getName()).log(Level.SEVERE,
					null, ex);
		} catch (NoSuchAlgorithmException ex) {
			Logger.getLogger(WindowsStore.class.getName()).log(Level.SEVERE,
					null, ex);
		} catch (CertificateException ex) {
			Logger.getLogger(WindowsStore.class.getName()).log(Level.SEVERE,
					null, ex);
		} catch (KeyStoreException ex) {
			Logger.getLogger(WindowsStore.class.getName()).log(Level.SEVERE,
					null, ex);
		}

		return null;

	}

	/**
	 * Null until getTableEntries has succeeded.
	 */
	public List<String> getAliasesList() {
		return aliasList;
	}

	/**
	 * Returns an entry even when no key exists, in which case its private key is null.
	 */
	public KeystoreEntry getKeyStoreEntry(String alias, JFrame window) {
		KeystoreEntry entry = new KeystoreEntry(keyStore, alias);
		entry.setPrivateKey(getPrivateKey(alias));
		return entry;
	}

	public Certificate getCertificate(String alias) {

		Certificate cert = null;

		try {
			cert = keyStore.getCertificate(alias);
		} catch (KeyStoreException ex) {
			Logger.getLogger(WindowsStore.class.getName()).log(Level.SEVERE,
					null, ex);
		}
		return cert;
	}

}
