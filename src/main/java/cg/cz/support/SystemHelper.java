/*
 * Resolves the local host name and derives install directories from the deployed WAR's path.
 */
package cg.cz.support;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemHelper {
    private static final Logger logger = LoggerFactory.getLogger(SystemHelper.class);

    public static String resolveHostname() {
        // Stays "unknown" when the local host cannot be resolved.
        String hostname = "unknown";
        try {
            InetAddress addr = InetAddress.getLocalHost();
            hostname = addr.getHostName();
        } catch (UnknownHostException ex) {
            logger.info("Hostname can not be resolved");
        }
        return hostname;
    }
    
    public static Path getRootPath(String warPath) {
		// Climbs four levels: for /a/b/c/d/app.war the root is /a; with fewer than four ancestors
		// getParent returns null and the chain throws NullPointerException.
		Path result=(Paths.get(warPath).getParent().getParent().getParent()).getParent();
		return result;
	}
    
    public static Path getDataPath(String warPath) {
		// Same four-level climb, then the data child, e.g. /a/data.
		Path result=Paths.get(warPath).getParent().getParent().getParent().getParent().resolve("data");
		return result;
	}
}
