/*
 * Stand-in for running the program on Windows or macOS: it does the operating system's part and
 * nothing more. It starts the toolkit (AWT on Linux does not start once os.name names another
 * OS), sets os.name to the OS given, registers the stand-in stores and hands the other arguments
 * to EVault.main.
 *
 *   java -Doshost.store=<file.p12> -Doshost.password=<password> -cp <jar> oshost.Launcher
 *       "Windows 10"|"Mac OS X" <EVault arguments>
 */
package oshost;

import java.awt.Toolkit;
import java.security.Security;
import java.util.Arrays;

import selnenia.EVault;

public class Launcher {

    public static void main(String[] args) throws Exception {
        host(args[0]);
        EVault.main(Arrays.copyOfRange(args, 1, args.length));
    }

    public static void host(String osName) {
        Toolkit.getDefaultToolkit();
        System.setProperty("os.name", osName);
        Security.addProvider(new StoreProvider("SunMSCAPI", "WINDOWS-MY"));
        Security.addProvider(new StoreProvider("Apple", "KeychainStore"));
    }
}
