/*
 * Lists the .mxx packages found recursively under the data directory's web/package folder and
 * writes them as one hotfixInfoCollection document. The constructor preloads every package through
 * the factory, so a caching factory is filled before the first request. Each dump rescans the
 * directory, so packages added or removed later appear in the output.
 */
package cg.cz.server;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

public class LocalDumper implements HotfixInfoCollectionDocument.ILocalDumper {

	Path cgmserverDataDir;
	IMxxFileFactory factory;

	public LocalDumper(Path cgmserverDataDir, IMxxFileFactory factory) {
		this.cgmserverDataDir = cgmserverDataDir;
		this.factory = factory;

		// A preload failure is printed and ignored so that construction still succeeds; the same
		// file can fail again during a dump.
		try {
			preload();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void preload() throws IOException {
		Collection<File> files = getServerModuleMxxFiles();

		for (File file : files) {
			factory.Create(file);
		}
	}

	private Collection<File> getServerModuleMxxFiles() {

		File dir = cgmserverDataDir.resolve("web").resolve("package").toFile();
		// Recurses into all subdirectories; the suffix match is case-sensitive, so files ending in
		// .MXX are skipped.
		return FileUtils.listFiles(dir, new SuffixFileFilter(".mxx"),
				TrueFileFilter.INSTANCE);
	}

	@Override
	public void dumpLocal(String scheme, String serverName, int serverPort, PrintWriter writer) throws IOException {

		writer.write("<hotfixInfoCollection>");

		Collection<File> files = getServerModuleMxxFiles();

		// Files are written in the order listFiles returns them, with no sorting applied.
		for (File file : files) {

			CachedMxxFile cachedMxxFile = this.factory.Create(file);

			cachedMxxFile.Dump(writer, scheme, serverName, serverPort, this.cgmserverDataDir);
		}

		writer.write("</hotfixInfoCollection>");
	}

}
