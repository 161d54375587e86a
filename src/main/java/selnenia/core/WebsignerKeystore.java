/*
 * Contract for a signing key store: init opens it, and then aliases, table entries and per-alias
 * key entries can be read.
 */
package selnenia.core;

import java.util.List;

import javax.swing.JFrame;

public interface WebsignerKeystore {

	public String init(String pkcs11NativeLib, char[] passwd);

	public List<String> getAliasesList();

	public KeystoreEntry getKeyStoreEntry(String alias, JFrame window)
			throws CancelException;

	public TableEntriesBean getTableEntries(boolean isWindowsStore,String serialOrDnLabel);
}
