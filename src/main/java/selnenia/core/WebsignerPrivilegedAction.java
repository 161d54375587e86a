/*
 * Privileged action that shows a new Websigner built with an empty string.
 */
package selnenia.core;

import java.security.PrivilegedAction;

public class WebsignerPrivilegedAction implements PrivilegedAction {

    public Object run() {
        Websigner w = new Websigner("");
        w.setVisible(true);	
        return null;
    }

}
