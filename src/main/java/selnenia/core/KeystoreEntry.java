/*
 * Collects the certificate, certificate chain and provider for one alias of an already loaded
 * KeyStore, while the private key is supplied separately through setPrivateKey. isReady reports
 * whether all four parts are present. A KeyStoreException from the lookups is logged, leaving the
 * remaining fields null.
 */
package selnenia.core;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KeystoreEntry {
    
    private String alias = null;
    private PrivateKey privateKey = null;
    private X509Certificate certificate = null;
    private Certificate[] certificateChain = null;
    private Provider provider = null;
    
    public KeystoreEntry(KeyStore localKeyStore,String alias) {
       
       try {
          // The cast requires an X.509 certificate; an unknown alias yields null here and keeps
          // the entry from being ready.
          certificate=(X509Certificate)localKeyStore.getCertificate(alias);
          certificateChain=localKeyStore.getCertificateChain(alias);
          provider=localKeyStore.getProvider();
        } catch (KeyStoreException ex) {
            Logger.getLogger(KeystoreEntry.class.getName()).log(Level.SEVERE, null, ex);
        }
       
       
      
        
    } 
    
    public KeystoreEntry(KeyStore localKeyStore,String alias,String pin) {
       
        try {
          // Performs the same lookups as the two-argument constructor.
          certificate=(X509Certificate)localKeyStore.getCertificate(alias);
          certificateChain=localKeyStore.getCertificateChain(alias);
          provider=localKeyStore.getProvider();
        } catch (KeyStoreException ex) {
            Logger.getLogger(KeystoreEntry.class.getName()).log(Level.SEVERE, null, ex);
        }
 
    } 
    
    public String getAlias() {
        return null;
    }
    public X509Certificate getCertificate() {
        return certificate;
    }
    
    public Certificate[] getCertificateChain() {
        return certificateChain;
    }

    public Provider getProvider() {
        return provider;
    }
    
    
    
     public PrivateKey getPrivateKey() {
        return privateKey;
    }
     
    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }
    /**
     * The private key is only ever set through setPrivateKey, so this stays false until that call
     * has been made with a non-null key.
     */
    public boolean isReady() {
        if(this.privateKey!=null && certificate!=null && certificateChain!=null && provider!=null)
            return true;
        return false;
    }
    
    
    
}
