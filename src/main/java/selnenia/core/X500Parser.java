/*
 * Splits an X.500 principal's string form at commas into type/value pairs and looks up its common
 * name. Each pair is split at its first "=" and both sides are trimmed, so "CN=Alice, O=Org"
 * yields (CN, Alice) and (O, Org). getCN returns the first CN value, matched ignoring case, or
 * else the whole principal string. toString writes one "type=value" line per pair.
 */
package selnenia.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.x500.X500Principal;

public class X500Parser {

    public X500Parser(X500Principal aX500Principal) {
        principal_ = aX500Principal;
        String  s = principal_.toString();
        entries_ = new ArrayList();
        // When no comma remains, j becomes the string length, so the final pair runs to the end
        // and the next start ends the loop.
        for (int i = 0, j = 0; i < (s.length() - 1); i = j + 1) {
            j = s.indexOf(",", i);
            if (j < 0) {
                j = s.length();
            }
            String   pair = s.substring(i, j).trim();
            int      separator = pair.indexOf("=");
            // Stop parsing when an entry has no "=" separator.
            if (separator < 0) {
                // Pairs parsed before this one stay in entries_ and are still used by getCN and
                // toString.
                System.err
                        .println("Warning : X500Principal Parsing : no equal found in X500 entry");
                return;
            }
            String   atype = pair.substring(0, separator).trim();
            String   avalue = pair.substring(separator + 1).trim();
            entries_.add(new Entry(atype, avalue));
        }
    }

    public String getCN() {
        Iterator i = entries_.iterator();
        while (i.hasNext()) {
            Entry e = (Entry) i.next();
            if (e.type.toUpperCase().equals("CN")) {
                return e.value;
            }
        }
        // We did not find any CN -> let's go for the full description
        return principal_.toString();
    }

    public String toString() {
        String   result = "";
        Iterator i = entries_.iterator();
        while (i.hasNext()) {
            Entry e = (Entry) i.next();
            result += e.type + "=" + e.value + "\n";
        }
        return result;
    }

    private List        entries_;

    private X500Principal principal_;

    final class Entry {

        public Entry(String type, String value) {
            this.type = type;
            this.value = value;
        }

        public String       type;

        public String       value;
    }

}
