// Stand-in for the upgrade server, which can't be had here. Not the real server:
// GET /upgrade/upgrade.php answers 401 without Basic credentials, and with them the
// hotfixInfoCollection that FOLDER holds for that user (<user>.xml), or 404 when it holds none.
// Run: java stubs/UpgradeServer.java PORT FOLDER
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

public class UpgradeServer {

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		Path folder = Paths.get(args[1]);

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/upgrade/upgrade.php", exchange -> answer(exchange, folder));
		server.start();

		System.out.println(String.format("UpgradeServer na portu %d, katalogy v %s", port, folder));
	}

	static void answer(HttpExchange exchange, Path folder) throws IOException {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		int status;
		byte[] body;

		if (authorization == null || !authorization.startsWith("Basic ")) {
			status = 401;
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Upgrade\"");
			body = "Authorization Required".getBytes(StandardCharsets.US_ASCII);
		} else {
			String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
					StandardCharsets.UTF_8);
			Path catalogue = folder.resolve(credentials.split(":")[0] + ".xml");
			if (Files.isRegularFile(catalogue)) {
				status = 200;
				exchange.getResponseHeaders().set("Content-Type", "text/xml");
				body = Files.readAllBytes(catalogue);
			} else {
				status = 404;
				body = "Katalog nenalezen".getBytes(StandardCharsets.UTF_8);
			}
		}

		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
