/*
 * Holds an EVault in a static field, so each construction replaces it for every instance.
 */
package selnenia.core;

import selnenia.EVault;

public class Signerresponse 
{
    public static EVault applet;
    
    public Signerresponse(EVault applet)
    {
        this.applet=applet;
    }
    
    public EVault getApplet() {
        return applet;
    }

}
