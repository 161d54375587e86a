/*
 * Gives access to signing keys on macOS, both from a PKCS#11 hardware token and from the system
 * keychain. init must run first: it tries a fixed series of vendor PKCS#11 libraries and slots
 * through the SunPKCS11 provider, keeps the first provider and keystore that load with the given
 * PIN, and records the outcome in status. The listing methods then load the token and keychain
 * stores, hand them to Util to build a TableEntriesBean, and cache the aliases, certificate list
 * and store references in fields. The lookup methods read those cached stores to return
 * certificates, private keys and KeystoreEntry objects for a chosen alias or hex serial.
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
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;

public class MACStore {
	/**
	 * KeyStore type served by SunPKCS11 providers; every token store in this class is created with
	 * it, paired with whichever provider init configured.
	 */
	private static String keyStoreType = "PKCS11";
	/**
	 * Alias list from the last successful listing call; stays null until one of them, or
	 * getLoadedKeystore, runs.
	 */
	private List<String> aliases = null;
	/**
	 * Token store loaded by init and later replaced by getTableEntries; getPrivateKey,
	 * getCertificate and every token KeystoreEntry read from it.
	 */
	private KeyStore keyStore = null;
	/**
	 * Keychain store set by either listing method; the getMac* lookups read it and fail until one
	 * of those methods has run.
	 */
	private KeyStore macKeyStore = null;
	/**
	 * Token store loaded afresh by getTableEntries and getLoadedKeystore, separate from keyStore
	 * until getTableEntries copies it across.
	 */
	private KeyStore tokenKeyStore = null;
	/**
	 * PIN passed to init and reused for every later token load; the field holds the caller's array
	 * itself, so changes to that array affect later loads.
	 */
	private char password[] = null;
	/**
	 * Gate for init's attempts: set while an attempt runs, reset to false after each failure, and
	 * left true after a success so later init calls skip all loading.
	 */
	private boolean inProgress = false;
    private Provider initProvider = null;
    /**
     * Configuration text of the most recent init attempt, whether it succeeded or not.
     */
    private String config;
    /**
     * SunPKCS11 provider from the last init attempt; null after a failed attempt, which makes
     * later token loads in this class throw.
     */
    private Provider provider = null;
    /**
     * Empty until init runs, then "success" or "fail" from the latest attempt.
     */
    private String status = "";
    
    private String selectedAlias;

    public Provider getInitProvider(){
    	return null;
    }
    
    @SuppressWarnings("deprecation")
	public TableEntriesBean getMacKeyChainEntries(String certificateDetails, boolean checkValidity, String issuer, String certType, String templateId)
	{
		System.out.println("inseide getMacKeyChainEntries method");
		try {
			KeyStore keychainStore ;
			// The KeychainStore type comes from the JDK's Apple provider, which exists only on
			// macOS; elsewhere getInstance throws and the catch below turns that into a null
			// result.
			keychainStore = KeyStore.getInstance("KeychainStore", "Apple");
            // A null stream and null password load the current user's keychain rather than reading
            // key material from a file.
            keychainStore.load(null, null);
           
            System.out.println("KeychainStore loaded successfully");
            // Passes null where a token store would go, so only the keychain store is supplied to
            // the listing.
            TableEntriesBean tableEntries = Util.getTokenTableEntries(certificateDetails,  null, keychainStore, checkValidity, issuer, certType, templateId);
	        
	        aliases = tableEntries.getAliases();
	        macKeyStore = keychainStore;
	        // Replacing certList here is what getHardMacCertificate searches later;
	        // getTableEntries does not update it.
	        certList = tableEntries.getCertList();
	        return tableEntries;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	
	
	/**
	 * @desc This method lists table entries from the smart token together with the Mac keychain.
	 * @return instance of TableEntriesBean is returned, or null on failure.
	 */
	@SuppressWarnings({ "deprecation"})
	public TableEntriesBean getTableEntries(String certificateDetails, boolean checkValidity, String issuer, String certType, String templateId)
	{
		try {
				System.out.println("++++++++++++++ Added provider - " + provider + " ++++++++++++++");
				tokenKeyStore = KeyStore.getInstance(keyStoreType, provider);
	            try {
	            	   // Loading with the PIN logs in to the token again; a CertificateException
	            	   // returns null at once, before the keychain is opened.
	            	   tokenKeyStore.load(null, password);
				} catch (CertificateException e) {
						return null;
				}
				KeyStore keychainStore = KeyStore.getInstance("KeychainStore", "Apple");
	            keychainStore.load(null, null);
	            System.out.println("KeychainStore loaded successfully inside tokenstore");
	            TableEntriesBean tableEntries = Util.getTableEntries(certificateDetails,  tokenKeyStore, keychainStore, checkValidity, issuer, certType, templateId);
		        
		        aliases = tableEntries.getAliases();
		        // From here on the token lookups use this freshly loaded store instead of the one
		        // init created.
		        keyStore = tokenKeyStore;
		        macKeyStore = keychainStore;
		        
		        return tableEntries;		        
			
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		} catch (KeyStoreException ex) {
			ex.printStackTrace();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
	}
	/**
	 * @desc get private key of a particular identifier(alias)
	 * @return private key is returned 
	 */
	public PrivateKey getPrivateKey(String identifier)
	{
		try {
				Key key = keyStore.getKey(identifier, null);
				if (key == null) {
					return null;
				}
				return (PrivateKey) key;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
				return null;
	}
	
	/**
	 * @desc initialize a PKCS11 library by absolute file path to use native smart card components.
	 * @return status of loaded library whether successful or failed is returned.
	 */
	@SuppressWarnings({"unused"})
		public String init(char[] password) {
			String errorMsg = null;
			this.password = password;
			
			System.out.println("Loading inside MAC Store....");
			
			// If an earlier call succeeded, inProgress is still true, so every block is skipped
			// and the stored status is returned without reloading, though this.password has
			// already been replaced.
			if (!inProgress) {
				
				inProgress = true;
                System.out.println("Loading windows store inside MAC for watchdata...");
                config = "name = SmartCard\n" +
                        "library =/usr/lib/WatchData/eMudhra_3.4.3/lib/libwdpkcs_eMudhra_343.so";
                System.out.println("Configuration settings. \n" + config);
                
                provider = null;
                // The JDK's SunPKCS11 provider takes the configuration text itself after "--": name,
                // library, and optional slot and attributes lines.
                try {
                    // configure returns a new provider instance that is used directly by object,
                    // so it is never registered with Security. It fails if the library file is
                    // missing, while load fails if no token is present or the login is refused.
                    provider = Security.getProvider("SunPKCS11").configure("--" + config);
                    keyStore = KeyStore.getInstance(keyStoreType, provider);
                    keyStore.load(null, this.password);
                    return status="success";
                } catch (Exception ex2) {
                		status = "fail";
                		inProgress = false;
                		System.out.println("Failed for Watchdata check in MAC - " + ex2);
                		errorMsg = ex2.getMessage();
                		System.out.println("error msg==>>" + errorMsg);
                	}
             }
			
			// A null message, as from an exception without one, never equals "load failed", so the
			// search goes on to the next library.
			if("load failed".equals(errorMsg)) 
        	{
        		System.out.println("returning status");
        		return errorMsg;
        	} 
			
			// Same pattern as the first block, but with a second vendor library and attribute
			// templates that make generated keys token objects and mark generated private keys as
			// non-extractable.
			if (!inProgress) {
				
				inProgress = true;
                System.out.println("Loading windows store inside MAC for trustkey...");
                config = "name = SmartCard\n" +
                        "library = /usr/local/lib/wdTrustkeyUsbKeyTool/TRUSTKEYP11_ND_v34.dylib\n" +
                        "attributes(generate,*,*) = {\n" +
                        "CKA_TOKEN = true\n" +
                        "CKA_LOCAL = true\n" +
                        "}\n" +
                        "attributes(generate,CKO_PUBLIC_KEY,*) = {\n" +
                        "CKA_ENCRYPT = true\n" +
                        "CKA_VERIFY = true\n" +
                        "CKA_WRAP = true\n" +
                        "}\n" +
                        "attributes(generate, CKO_PRIVATE_KEY,*) = {\n" +
                        "CKA_EXTRACTABLE = false\n" +
                        "CKA_DECRYPT = true\n" +
                        "CKA_SIGN = true\n" +
                        "CKA_UNWRAP = true\n" +
                        "}";
		               
                System.out.println("Configuration settings. \n" + config);
                
                provider = null;
                try {
                    provider = Security.getProvider("SunPKCS11").configure("--" + config);
                    keyStore = KeyStore.getInstance(keyStoreType, provider);
                    keyStore.load(null, this.password);
                    return status="success";
                } catch (Exception ex2) {
                		status = "fail";
                		inProgress = false;
                		System.out.println("Failed for Trustkey check in MAC - " + ex2);
                		errorMsg = ex2.getMessage();
                		System.out.println("error msg==>>" + errorMsg);
                	}
             }
			
			if("load failed".equals(errorMsg)) 
        	{
        		System.out.println("returning status");
        		return errorMsg;
        	} 
			
			// The next three blocks use one library for slot indexes 0, 1 and 2 in turn, so a
			// token in any of those slots can be found.
			if (!inProgress) {
				
				inProgress = true;
                System.out.println("Loading MAC store for epass2003...");
                 String libName = "libcastle.1.0.0.dylib";
                 String tokenName = "ePass2003";
                 String fullLibPath = "/usr/local/lib/" + libName;
                 config = "name = " + tokenName.replace(' ', '_') +
                       "\nlibrary = " + fullLibPath  + "\n" +
                        				" slot = 0 \n attributes = compatibility \n" +
                        				"attributes(*,*,*)=\n" +
                        				"{\n" +
                        				"CKA_TOKEN=true\n" +
                        				"CKA_LOCAL=true\n" +
                        				"}";
                	System.out.println("Configuration settings. \n" + config);
                	
                provider = null;
                try {
                	System.out.println("Inside ePass2003");
                    provider = Security.getProvider("SunPKCS11").configure("--" + config);
                    keyStore = KeyStore.getInstance(keyStoreType, provider);
                    keyStore.load(null, this.password);
                    status = "success";
                    System.out.println("Status ePass->"+ status);
                    return status;
                } catch (Exception ex2) {
                		status = "fail";
                		inProgress = false;
                		System.out.println("Failed for epass2003 check in MAC - " + ex2);
                		errorMsg = ex2.getMessage();
                		System.out.println("error msg==>>" + errorMsg);
                	}
             }
			
			if("load failed".equals(errorMsg)) 
        	{
        		System.out.println("returning status");
        		return errorMsg;
        	} 
			
			// Second slot attempt for the same library; it runs only if slot 0 failed with a
			// message other than "load failed".
			if (!inProgress) {
				
				inProgress = true;
                System.out.println("Loading MAC store for epass2003...");
                 String libName = "libcastle.1.0.0.dylib";
                 String tokenName = "ePass2003";
                 String fullLibPath = "/usr/local/lib/" + libName;
                 config = "name = " + tokenName.replace(' ', '_') +
                       "\nlibrary = " + fullLibPath  + "\n" +
                        				" slot = 1 \n attributes = compatibility \n" +
                        				"attributes(*,*,*)=\n" +
                        				"{\n" +
                        				"CKA_TOKEN=true\n" +
                        				"CKA_LOCAL=true\n" +
                        				"}";
                	System.out.println("Configuration settings. \n" + config);
                	
                provider = null;
                try {
                	System.out.println("Inside ePass2003");
                    provider = Security.getProvider("SunPKCS11").configure("--" + config);
                    keyStore = KeyStore.getInstance(keyStoreType, provider);
                    keyStore.load(null, this.password);
                    status = "success";
                    System.out.println("Status ePass->"+ status);
                    return status;
                } catch (Exception ex2) {
                		status = "fail";
                		inProgress = false;
                		System.out.println("Failed for epass2003 check in MAC - " + ex2);
                		errorMsg = ex2.getMessage();
                		System.out.println("error msg==>>" + errorMsg);
                	}
             }
			
			if("load failed".equals(errorMsg)) 
        	{
        		System.out.println("returning status");
        		return errorMsg;
        	} 
			
			// Third and last slot attempt for this library before the next vendor library is
			// tried.
			if (!inProgress) {
				
				inProgress = true;
                System.out.println("Loading MAC store for epass2003...");
                 String libName = "libcastle.1.0.0.dylib";
                 String tokenName = "ePass2003";
                 String fullLibPath = "/usr/local/lib/" + libName;
                 config = "name = " + tokenName.replace(' ', '_') +
                       "\nlibrary = " + fullLibPath  + "\n" +
                        				" slot = 2 \n attributes = compatibility \n" +
                        				"attributes(*,*,*)=\n" +
                        				"{\n" +
                        				"CKA_TOKEN=true\n" +
                        				"CKA_LOCAL=true\n" +
                        				"}";
                	System.out.println("Configuration settings. \n" + config);
                	
                provider = null;
                try {
                	System.out.println("Inside ePass2003");
                    provider = Security.getProvider("SunPKCS11").configure("--" + config);
                    keyStore = KeyStore.getInstance(keyStoreType, provider);
                    keyStore.load(null, this.password);
                    status = "success";
                    System.out.println("Status ePass->"+ status);
                    return status;
                } catch (Exception ex2) {
                		status = "fail";
                		inProgress = false;
                		System.out.println("Failed for epass2003 check in MAC - " + ex2);
                		errorMsg = ex2.getMessage();
                		System.out.println("error msg==>>" + errorMsg);
                	}
             }
			
			if("load failed".equals(errorMsg)) 
        	{
        		System.out.println("returning status");
        		return errorMsg;
        	} 
			// One more vendor library with no extra attributes, tried before the nested slot
			// search below.
			if (!inProgress) {
				
				inProgress = true;
                System.out.println("Loading windows store inside MAC for WDProxkey...");
                config = "name = SmartCard\n" +
                        "library =/usr/local/lib/wdProxKeyUsbKeyTool/libwdpkcs_Proxkey.dylib";
                System.out.println("Configuration settings. \n" + config);
                
                provider = null;
                try {
                    provider = Security.getProvider("SunPKCS11").configure("--" + config);
                    keyStore = KeyStore.getInstance(keyStoreType, provider);
                    keyStore.load(null, this.password);
                    return status="success";
                } catch (Exception ex2) {
                		status = "fail";
                		inProgress = false;
                		System.out.println("Failed for WDProxkey check in MAC - " + ex2);
                		errorMsg = ex2.getMessage();
                		System.out.println("error msg==>>" + errorMsg);
                	}
             }
			
			if("load failed".equals(errorMsg)) 
        	{
        		System.out.println("returning status");
        		return errorMsg;
        	} 
			// The last library is tried on slots 0 to 3 through nested catch blocks: each failure
			// checks for "load failed", then builds the next slot's configuration and tries again.
			if (!inProgress) {
				
				inProgress = true;
			
				
				config = "name = eToken\n"
						+ "library = /usr/local/lib/libeTPKCS11.dylib\n"
						+ "attributes = compatibility\n"
						+"attributes(*, *, *) = {\n"
						+"CKA_TOKEN = true\n"
						+"}\n"
						+"slot = 0";
				
                System.out.println("Configuration settings. \n" + config);
                
                System.out.println("Loading MAC store for Aladdin slot 0 ...");
                
                provider = null;
                try {
                	System.out.println("Inside slot 1");
                    provider = Security.getProvider("SunPKCS11").configure("--" + config);
                    keyStore = KeyStore.getInstance(keyStoreType, provider);
                    keyStore.load(null, this.password);
                    status = "success";
                    System.out.println("Aladdin slot0 status-->"+ status);
                    return status;
                } catch (Exception ex2) {
		            	
		            	System.out.println("Exception inside MAC store..."+ex2);
		                inProgress = false;
		    			status = "fail";
		    			errorMsg = ex2.getMessage();
                		System.out.println("error msg==>>" + errorMsg);
                		// Checked inside the catch so that a "load failed" from slot 0 stops the
                		// search before slot 1 is tried.
                		if("load failed".equals(errorMsg)) 
                    	{
                    		System.out.println("returning status");
                    		return errorMsg;
                    	} 
                		config = "name = eToken\n"
        						+ "library = /usr/local/lib/libeTPKCS11.dylib\n"
        						+ "attributes = compatibility\n"
        						+"attributes(*, *, *) = {\n"
        						+"CKA_TOKEN = true\n"
        						+"}\n"
        						+"slot = 1";
                		
                		
                        System.out.println("Configuration settings. \n" + config);
                        
                        System.out.println("Loading MAC store for Aladdin slot 1 ...");
                        
                        provider = null;
                        try {
                        	System.out.println("Inside slot 1");
                            provider = Security.getProvider("SunPKCS11").configure("--" + config);
                            keyStore = KeyStore.getInstance(keyStoreType, provider);
                            keyStore.load(null, this.password);
                            status = "success";
                            System.out.println("Aladdin slot2 status-->"+ status);
                            return status;
                        } catch (Exception ex3) {
	        		            	
	        		            	System.out.println("Exception inside MAC store..."+ex3);
	        		                inProgress = false;
	        		    			status = "fail";
	        		    			errorMsg = ex3.getMessage();
	                        		System.out.println("error msg==>>" + errorMsg);
	                        		// Same early return, for a failure on slot 1.
	                        		if("load failed".equals(errorMsg)) 
                                	{
                                		System.out.println("returning status");
                                		return errorMsg;
                                	} 
	                        		
	                        		config = "name = eToken\n"
	                						+ "library = /usr/local/lib/libeTPKCS11.dylib\n"
	                						+ "attributes = compatibility\n"
	                						+"attributes(*, *, *) = {\n"
	                						+"CKA_TOKEN = true\n"
	                						+"}\n"
	                						+"slot = 2";
	                				
                                    System.out.println("Configuration settings. \n" + config);
                                    
                                    System.out.println("Loading MAC store for Aladdin slot 2 ...");
                                    
                                    provider = null;
                                    try {
                                    	System.out.println("Inside slot 2");
                                        provider = Security.getProvider("SunPKCS11").configure("--" + config);
                                        keyStore = KeyStore.getInstance(keyStoreType, provider);
                                        keyStore.load(null, this.password);
                                        status = "success";
                                        System.out.println("Aladdin slot2 status-->"+ status);
                                        return status;
                                    } catch (Exception ex4) {
            		            	
            		            	System.out.println("Exception inside MAC store..."+ex4);
            		                inProgress = false;
            		    			status = "fail";
            		    			errorMsg = ex4.getMessage();
                            		System.out.println("error msg==>>" + errorMsg);
                            		// Same early return for slot 2; slot 3 is the final attempt
                            		// and has no further fallback.
                            		if("load failed".equals(errorMsg)) 
	                            	{
	                            		System.out.println("returning status");
	                            		return errorMsg;
	                            	}
	        		                config = "name = eToken\n"
	                        						+ "library = /usr/local/lib/libeTPKCS11.dylib\n"
	                        						+ "attributes = compatibility\n"
	                        						+"attributes(*, *, *) = {\n"
	                        						+"CKA_TOKEN = true\n"
	                        						+"}\n"
	                        						+"slot = 3";
                        		
                        		
                                System.out.println("Configuration settings. \n" + config);
                                
                                System.out.println("Loading MAC store for Aladdin slot 3 ...");
                                
                                provider = null;
                                try {
                                	System.out.println("Inside slot 3");
                                    provider = Security.getProvider("SunPKCS11").configure("--" + config);
                                    keyStore = KeyStore.getInstance(keyStoreType, provider);
                                    keyStore.load(null, this.password);
                                    status = "success";
                                    System.out.println("Aladdin slot3 status-->"+ status);
                                    return status;
                                } catch (Exception ex5) {

    		    			// After slot 3 fails there is no early return, so control falls
    		    			// through to return status, which is "fail".
    		    			System.out.println("Exception inside MAC store..."+ex5);
    		                inProgress = false;
    		    			status = "fail";
    		    			errorMsg = ex5.getMessage();
                    		System.out.println("error msg==>>" + errorMsg);
                                }
                    		
                       }
		                
		             }
             }          
			}
			// Reached when every attempt threw without reporting "load failed" (giving "fail"), or
			// when all blocks were skipped because inProgress was already true (giving the earlier
			// status).
			return status;
	    }
	
	/**
	 * @desc get aliases list of containers
	 * @return list of aliases 
	 */
	public List<String> getAliasesList() {
		// Returns the cached list itself, or null before any listing call.
		return aliases;
	}
	
	/**
	 * @desc get key store entry(identifier) along with its private key
	 * @return instance of KeystoreEntry is returned containing the private key.
	 */
	public KeystoreEntry getKeyStoreEntry(String eBalNo, String identifier, JDialog frmMulti) {
		KeystoreEntry entry = new KeystoreEntry(keyStore, identifier);
		entry.setPrivateKey(getPrivateKey(identifier));
		return entry;
	}
	
	/**
	 * The entry wraps keyStore and the alias; its private key is null whenever getPrivateKey
	 * cannot produce one.
	 */
	public KeystoreEntry getKeyStoreEntry(String identifier) {
		KeystoreEntry entry = new KeystoreEntry(keyStore, identifier);
		entry.setPrivateKey(getPrivateKey(identifier));
		return entry;
	}
	
	/**
	 * Returns null for an unknown alias, or when keyStore is not initialized, which is logged. A
	 * null keyStore field, by contrast, throws a NullPointerException to the caller.
	 */
	public java.security.cert.Certificate getCertificate(String identifier) {
        java.security.cert.Certificate cert = null;
        try {
                cert = keyStore.getCertificate(identifier);
        } catch (KeyStoreException ex) {
        	Logger.getLogger(WindowsStore.class.getName()).log(Level.SEVERE, null, ex);
        }
        return cert;
    }
	
	/**
	 * Matches against certList only, so it finds nothing until getMacKeyChainEntries has filled
	 * that list.
	 */
	public java.security.cert.Certificate getHardMacCertificate(String serial) {
        try {
        	for (X509Certificate certificate : certList) {
        		// BigInteger.toString(16) gives lower-case hex without leading zeros; a serial of
        		// 255 becomes "ff", so "FF" or "00ff" passed as serial will not match.
        		String str = certificate.getSerialNumber().toString(16);
				if(serial.equals(str)) {
					return certificate;
				}
			}    
        } catch (Exception ex) {
        	Logger.getLogger(WindowsStore.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
	
	/**
	 * Same lookup as getPrivateKey, but on the keychain store, so it needs a listing call to have
	 * set macKeyStore first.
	 */
	public PrivateKey getMacPrivateKey(String identifier)
	{
		try {
				Key key = macKeyStore.getKey(identifier, null);
				if (key == null) {
					return null;
				}
				return (PrivateKey) key;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
				return null;
	}
	
	public KeystoreEntry getMacKeyStoreEntry(String identifier) {
		// The three-argument constructor tags this entry with "mac", unlike the token entries
		// built elsewhere in this class.
		KeystoreEntry entry = new KeystoreEntry(macKeyStore, identifier, "mac");
		entry.setPrivateKey(getMacPrivateKey(identifier));
		return entry;
	}
	
	/**
	 * Keychain version of getCertificate, with the same null results for an unknown alias or an
	 * uninitialized store.
	 */
	public java.security.cert.Certificate getMacCertificate(String identifier) {
        java.security.cert.Certificate cert = null;
        try {
                cert = macKeyStore.getCertificate(identifier);
        } catch (KeyStoreException ex) {
        	Logger.getLogger(WindowsStore.class.getName()).log(Level.SEVERE, null, ex);
        }
        return cert;
    }
	
	public String getSelectedAlias() {
		return selectedAlias;
	}

	public void setSelectedAlias(String selectedAlias) {
		this.selectedAlias = selectedAlias;
	}
	
	/**
	 * @desc reload the token keystore and find the entry whose certificate serial (hex) matches
	 * @return instance of KeystoreEntry with its private key, or null if none matches.
	 */
	public KeystoreEntry getLoadedKeystore(String serial) {
		KeystoreEntry entry = null;
		String sno = null;
		X509Certificate cert = null;
		try {
		// Reloading repeats the PIN login; any failure here or during the scan is printed, and the
		// method returns null.
		tokenKeyStore = KeyStore.getInstance(keyStoreType, provider);
        tokenKeyStore.load(null, password);
        System.out.println("keystore loaded after selection");
			Enumeration<String> e = tokenKeyStore.aliases();
		    
            if (e == null) {
                System.out.println("returning null keystoreEntry");
                return entry;
            }
            // Once this runs, getAliasesList returns an empty list rather than null.
            if (aliases == null)
                aliases = new ArrayList<String>();
            while (e.hasMoreElements()) {
                String identifier = e.nextElement();
                // An alias without a certificate yields null and is skipped.
                cert = (X509Certificate) tokenKeyStore.getCertificate(identifier);
                if (cert == null) {
                    continue;
                }
                // Hex form as in getHardMacCertificate, so a serial of 4096 must be passed as
                // "1000".
                sno = cert.getSerialNumber().toString(16);
                System.out.println("matching serial");
                if(serial.equals(sno))
                {
                	// Records the matched alias so that getSelectedAlias reflects the last
                	// successful match; a failed search leaves it unchanged.
                	selectedAlias = identifier;
                	System.out.println("initialisng keystoreEntry");
        			entry = new KeystoreEntry(keyStore, identifier);
        			entry.setPrivateKey(getPrivateKey(identifier));
        			System.out.println("returning initialised keystoreEntry");
        			return entry;
                }
                	
            }  
		}
        catch (Exception ex) {
			ex.printStackTrace();
		}
        System.out.println("returning null keystoreEntry");
		return entry;
		
	}
	
	/**
	 * Starts empty, not null, so getHardMacCertificate simply finds nothing before a keychain
	 * listing.
	 */
	private ArrayList<X509Certificate> certList = new ArrayList<X509Certificate>();

	/**
	 * @return the certList
	 */
	public ArrayList<X509Certificate> getCertList() {
		// Returns the live list, not a copy, so a caller's changes affect getHardMacCertificate.
		return certList;
	}

	/**
	 * @param certList the certList to set
	 */
	public void setCertList(ArrayList<X509Certificate> certList) {
		// Replaces the list reference that getHardMacCertificate searches; passing null makes
		// later searches log an exception and return null.
		this.certList = certList;
	}
	
}
