/*
 * Starts an embedded Jetty server that deploys the project's own web.xml from a temporary
 * directory tree, and asks for upgrade.php without an Authorization header. The test passes only
 * if the reply is a Basic challenge for realm Upgrade with the plain text body.
 */
package cg.cz.container;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// the servlet as web.xml maps it, deployed at the cgmserver layout
public class UpgradeMessengerServletTest {

	@Rule
	public TemporaryFolder rootFolder = new TemporaryFolder();

	@Test
	public void upgradeWithoutCredentialsIsChallenged() throws Exception {
		Path root = rootFolder.getRoot().toPath();
		// data/web/package sits two levels above the webapps/upgrade directory that the context is
		// deployed from.
		Files.createDirectories(root.resolve("data/web/package"));
		Path webapp = Files.createDirectories(root.resolve("server/jetty/webapps/upgrade"));

		// Port 0 lets the operating system pick a free port, which is read back from the connector
		// after start.
		Server server = new Server(0);
		WebAppContext context = new WebAppContext(webapp.toString(), "/upgrade");
		context.setDescriptor("src/main/webapp/WEB-INF/web.xml");
		server.setHandler(context);
		server.start();
		try {
			int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			HttpURLConnection connection = (HttpURLConnection) new URL(
					"http://localhost:" + port + "/upgrade/upgrade.php").openConnection();
			assertEquals(401, connection.getResponseCode());
			assertEquals("Basic realm=\"Upgrade\"", connection.getHeaderField("WWW-Authenticate"));
			// A 4xx reply has its body on the error stream, not the input stream.
			assertEquals("Authorization Required",
					new String(connection.getErrorStream().readAllBytes(), StandardCharsets.ISO_8859_1));
		} finally {
			// In finally, so a failed assertion still frees the port.
			server.stop();
		}
	}
}
