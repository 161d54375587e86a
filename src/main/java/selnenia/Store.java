package selnenia;

import selnenia.core.KeystoreEntry;

import java.security.PrivateKey;

/**
 * Process-wide state shared through static fields, with no synchronization, so every caller reads
 * and writes the same single session's values.
 */
public class Store {
    public static EvaultLoader loader;
    /**
     * Starts as an empty string rather than null, so status text can be read before any process
     * has set it.
     */
    public static String cipherStatus = "";
    /**
     * Stays false until a caller explicitly reports success.
     */
    public static boolean statusflag = false;
    public static boolean isFolder;
    public static String action = null;
    public static String input = null;
    public static String output = null;
    public static String dscpath = null;
    public static String password = null;
    public static String error = null;
    /**
     * Counts are held as strings; they are stored and returned as given, with no parsing.
     */
    public static String encCount = null;
    public static String decCount = null;
    /**
     * Integer total for the session, starting at zero; it is kept separately from the string
     * counts and is not checked against them.
     */
    public static int count = 0;
    /**
     * Holds the key in a static field, so it stays reachable until something replaces it or sets
     * it to null.
     */
    public static PrivateKey pkey = null;
    public static String certificateDetails;
    public static String certType;
    public static KeystoreEntry keystoreEntry;

    public static KeystoreEntry getKeystoreEntry()  {
        return keystoreEntry;
    }
    /**
     * Replaces any earlier entry; a null argument clears it.
     */
    public static void setKeystoreEntry(KeystoreEntry entry) {
        keystoreEntry = entry;
    }
    public static void setCertificateDetails(String certificateNme) {  //Set Meta data of certificate
        certificateDetails = certificateNme;
    }
    public static String getCertificateDetails() {
        return certificateDetails;
    }
    
    public static void setLoader(EvaultLoader temp) { // Used Get object of eVaultLoader
        loader = temp;
    }

    public static EvaultLoader getLoader() {  // Returns given temp object
        return loader;
    }

    public static void setCipherStatus(String temp) { // Used for set status of process.
        cipherStatus = temp;
    }

    public static String getCipherStatus() { // return status of process .
        return cipherStatus;
    }

    public static void setStatusflag(boolean temp) {  // set status flag for success and failure.
        statusflag = temp;
    }

    public static boolean getStatusflag() { //Used for get status , process completed successfully or failed.
        return statusflag;
    }

    public static void setisfolderFlag(boolean temp) {
        isFolder = temp;
    }

    public static boolean getisfolderFlag() {
        return isFolder;
    }

      public static void setPrivatekey(PrivateKey prikey) { // Set PrivateKey 
        pkey = prikey;
    }

    public static PrivateKey getPrivatekey() {    //Get Private Key
        return pkey;
    }
    
    
    public static int getCount() {  // Return total Number of itm.
        return count;
    }

    /**
     * The value is stored as given; nothing rejects negative numbers.
     */
    public static void setCount(int icount) {  //set total number of item for session
        count = icount;
    }

    public static String getEncCount() { // Return Number Of Encrypted File.
        return encCount;
    }

    public static void setEncCount(String encount) {  // Set Number of Encrypted file
        encCount = encount;
    }

    public static String getDecCount() {  // Return Number of decrypted Count
        return decCount;
    }

    public static void setDecCount(String decount) {  // Set Number of decrepted count
        decCount = decount;
    }

    public static String getError() { //Returns Error.
        return error;
    }

    public static void setError(String err) {  // Set error.
        error = err;
    }

    public static String getAction() {
        return action;
    }

    public static void setAction(String act) {
        action = act;
    }

    public static String getInput() {
        return input;
    }

    public static void setInput(String in) {
        input = in;
    }

    public static String getOutput() {
        return output;
    }

    public static void setOutput(String out) {
        output = out;
    }

    public static String getDscpath() {
        return dscpath;
    }

    public static void setDscpath(String dpath) {
        dscpath = dpath;
    }

    public static String getPassword() {
        return password;
    }

    public static void setPassword(String passw) {
        password = passw;
    }

    /**
     *
     * @return certType
     */
    public static String getcertType() {
        return certType;
    }

    public static void setcertType(String cerType) {
        certType = cerType;
    }
}
