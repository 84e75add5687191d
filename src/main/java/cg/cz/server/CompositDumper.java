/*
 * Combines the local and remote listings behind one object. It holds a LocalDumper over the data
 * directory and a RemoteDumper. The RemoteDumper receives that same LocalDumper, a remote-document
 * factory rooted at data/updates/available, and a Schrinker over the root directory. Both public
 * methods only delegate.
 */
package cg.cz.server;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;

import javax.servlet.ServletException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

public class CompositDumper {

	LocalDumper localDumper;
	RemoteDumper remoteDumper;

	public CompositDumper(final Path cgmserverDir, final Path cgmserverDataDir, final IMxxFileFactory factory) {
		super();

		// Constructing the LocalDumper already scans and loads the packages, so this constructor
		// does file I/O.
		this.localDumper = new LocalDumper(cgmserverDataDir, factory);
		{
			Path availableDir = cgmserverDataDir.resolve("updates").resolve("available");
			IRemoteDocumentFactory remoteDocumentFactory = new RemoteDocumentWithCacheFactory(availableDir);

			this.remoteDumper = new RemoteDumper(this.localDumper, remoteDocumentFactory,
					new Schrinker(cgmserverDir));
		}
	}

	public void dumpLocal(String scheme, String serverName, int serverPort, PrintWriter writer) throws IOException {
		this.localDumper.dumpLocal(scheme, serverName, serverPort, writer);
	}

	public void dumpRemote(String scheme, String serverName, int serverPort, PrintWriter writer, String authorization)
			throws IOException, ParserConfigurationException, TransformerException, SAXException, ServletException,
			XPathExpressionException {

		this.remoteDumper.dumpRemote(scheme, serverName, serverPort, writer, authorization);

	}

}
