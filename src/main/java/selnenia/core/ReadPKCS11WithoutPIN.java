/*
 * Lists the X.509 certificates stored on each PKCS#11 token that is present, without logging in.
 * loadToken loads the native module and opens a serial session on each slot that has a token. It
 * finds certificate objects through findObjects, reads and parses each object's value, and then
 * closes the session. Each slot's certificates are printed and appended to one list. That list is
 * returned even when an exception stops the scan, and it then holds whatever earlier slots gave.
 */
package selnenia.core;

import static sun.security.pkcs11.wrapper.PKCS11Constants.CKA_CLASS;
import static sun.security.pkcs11.wrapper.PKCS11Constants.CKA_TOKEN;
import static sun.security.pkcs11.wrapper.PKCS11Constants.CKA_VALUE;
import static sun.security.pkcs11.wrapper.PKCS11Constants.CKF_SERIAL_SESSION;
import static sun.security.pkcs11.wrapper.PKCS11Constants.CKO_CERTIFICATE;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.CK_SESSION_INFO;
import sun.security.pkcs11.wrapper.CK_TOKEN_INFO;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Exception;

public class ReadPKCS11WithoutPIN {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        
        ReadPKCS11WithoutPIN rcv = new ReadPKCS11WithoutPIN();
        // Runs a single scan against a fixed module path and discards the returned list.
        rcv.loadToken("C:/Windows/System32/eTPKCS11.dll");    
         System.out.println("certlist retrived");
            
    }
    
   
    /**
     * Returns a raw list of X509Certificate. Any failure is logged at SEVERE, and the certificates
     * gathered before it are returned, possibly none.
     */
    public ArrayList loadToken(String tokenDll) {
        PKCS11 p11;
        long pSession;
        ArrayList certlist = new ArrayList();
        try {
            
            System.out.println("----inside loadToken---");
            //This function will create a new PKCS11 obj and initialize it for use
            p11 = PKCS11.getInstance(tokenDll, "C_GetFunctionList", null, false);
                
            //get all the slots with a token present
            long[] slotList = p11.C_GetSlotList(true);
        
                for (int i = 0; i < slotList.length; i++) {
                System.out.println("---before tokenInfo---");
                CK_TOKEN_INFO tokenInfo = p11.C_GetTokenInfo(slotList[i]);
                //once we got the slots objects creating an session over thi slot.
                pSession =  p11.C_OpenSession(slotList[i], CKF_SERIAL_SESSION, null, null);
                System.out.println("Session ID : "+pSession);
                CK_SESSION_INFO ckSessionInfo  = p11.C_GetSessionInfo(pSession);
                System.out.println("Slot No : "+ckSessionInfo.slotID);    
                
                // A set per slot drops repeated certificates, since certificates compare equal
                // when their encodings match.
                HashSet certset = new HashSet();
                try {
                    //find the certificate objects stored on the token, without login
                    CK_ATTRIBUTE[] template = new CK_ATTRIBUTE[2];
                    // Together the two attributes match token objects, not session objects, whose
                    // class is certificate. With no login, only objects the token shows without
                    // one are found.
                    template[0] = new CK_ATTRIBUTE(CKA_TOKEN, true);
                    template[1] = new CK_ATTRIBUTE(CKA_CLASS, CKO_CERTIFICATE);
                    long[] certHandles = findObjects(pSession, template,p11);
                    
                    for (long handle : certHandles) {
                        CK_ATTRIBUTE[] certTemplate = new CK_ATTRIBUTE[1];
                        // An attribute given only its type asks the module to fill in the value,
                        // here the certificate's DER encoding.
                        certTemplate[0] = new CK_ATTRIBUTE(CKA_VALUE);
                        p11.C_GetAttributeValue(pSession, handle, certTemplate);
                        byte[] derEncodedCert = certTemplate[0].getByteArray();
                        if (derEncodedCert == null) {
                            throw new CertificateException("unexpectedly retrieved null byte array");
                        }
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(derEncodedCert));
                        certset.add(cert);
                    }
                } finally {
                    // The finally block releases the session whether or not reading or parsing
                    // fails, and any exception still reaches the outer catch.
                    p11.C_CloseSession(pSession);
                }
                System.out.println("No Of Certificates available : " + certset.size());

                for (Iterator it = certset.iterator(); it.hasNext();) {
                    X509Certificate x509Certificate = (X509Certificate) it.next();
                    X500Parser subjectParser = new X500Parser(x509Certificate.getSubjectX500Principal());
                    X500Parser issuerParser = new X500Parser(x509Certificate.getIssuerX500Principal());
                    //Dispaly cerificate details ie holder name, issuser name,serial no, expiry date [dd-mm-yyyy]~cert serial no
                    String holderName = subjectParser.getCN();
                    String issuserName = issuerParser.getCN();
                    String certSerialNo = x509Certificate.getSerialNumber().toString(16);
                    String expiryDate = (new SimpleDateFormat("dd-MM-yyyy").format(x509Certificate.getNotAfter()));

                    // longValue keeps only the low 64 bits, so serialCode holds just the last 16
                    // hex digits of the serial. A serial of 0x1122334455667788AA prints
                    // 1122334455667788aa as certSerialNo but 22334455667788aa here.
                    long serialLong = x509Certificate.getSerialNumber().longValue();
                    String serialCode = Long.toHexString(serialLong);
                    System.out.println(holderName + " " + issuserName + certSerialNo + " " + expiryDate + "~" + serialCode);
                    // A slot's certificates enter the result only after its session has closed, so
                    // a failure on a later slot keeps them.
                    certlist.add(x509Certificate);

                }

            }
        } catch (Exception ex) {
            Logger.getLogger(ReadPKCS11WithoutPIN.class.getName()).log(Level.SEVERE, null, ex);
        }
        

        return certlist;

    }
    
   // alternate of  C_FindObjects;which  will retrive all the objects from the token
    private static long[] EMPTY_HANDLES = new long[0];

    /**
     * Gathers every handle matching template, reading up to 100 at a time until a batch comes back
     * empty. For example, 150 matches arrive as 100, then 50, then 0, giving a 150-entry array.
     * When nothing matches, the shared empty array is returned. Init must come first, and Final
     * ends the search so the session can start another.
     */
    private static long[] findObjects(long pSession, CK_ATTRIBUTE[] template,PKCS11 p11)
            throws PKCS11Exception {
        long[] result = EMPTY_HANDLES;
        p11.C_FindObjectsInit(pSession, template);
        while (true) {
            long[] batch = p11.C_FindObjects(pSession, 100);
            if (batch.length == 0) {
                break;
            }
            // The first batch is kept as it is, and each later one is copied with the earlier
            // results into a new, longer array.
            if (result.length == 0) {
                result = batch;
            } else {
                long[] tmp = new long[result.length + batch.length];
                System.arraycopy(result, 0, tmp, 0, result.length);
                System.arraycopy(batch, 0, tmp, result.length, batch.length);
                result = tmp;
            }
        }
        p11.C_FindObjectsFinal(pSession);
        return result;
    }
    
}
