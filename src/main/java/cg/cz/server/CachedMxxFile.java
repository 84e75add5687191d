/*
 * Holds what one .mxx package contributes to the hotfix listing: its key and the comment stored in
 * its zip archive, read once at construction. Dump writes one hotfixInfo XML element from that
 * data. The download URL in that element is built from the request's scheme, host and port plus
 * the file's location below the data directory's web folder. Whether the package counts as a
 * local-server module depends only on its directory layout.
 */
package cg.cz.server;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipFile;

public class CachedMxxFile {

	String comment;
	CachedMxxFileKey key;

	/**
	 * Opens the file as a zip only to read the archive comment and closes it in finally; an
	 * unreadable or non-zip file throws IOException and no instance is created.
	 */
	public CachedMxxFile(CachedMxxFileKey key) throws IOException {

		File file = key.getPath().toFile();

		this.key = new CachedMxxFileKey(file);

		ZipFile mxxFile = new ZipFile(file);
		try {

			comment = mxxFile.getComment();

		} finally {
			mxxFile.close();
		}

	}

	public CachedMxxFileKey getKey() {
		return this.key;
	}

	public String getHotfixFullFileName(String scheme, String serverName, int serverPort, Path cgmserverDataDir) {

		Path rootDir = cgmserverDataDir.resolve(Paths.get("web"));

		String rootUrl = String.format("%s://%s:%s", scheme, serverName, serverPort);

		StringBuffer buffer = new StringBuffer(rootUrl);

		Path path = getKey().getPath();

		for (int i = rootDir.getNameCount(); i < path.getNameCount(); i++) {

			buffer.append("/");

			String piece = path.getName(i).getFileName().toString();

			buffer.append(piece);
		}

		String result = buffer.toString();

		return result;
	}

	public String getHotfixSize() {
		return Long.toString(getKey().getSize());
	}

	/**
	 * The output order is: the opening tag with its attributes, the URL, the size, then the
	 * archive comment written verbatim. The comment text therefore becomes part of the XML and
	 * must fit inside hotfixInfo for the collection to parse.
	 */
	public void Dump(PrintWriter writer, String scheme, String serverName, int serverPort, Path cgmserverDataDir) {

		boolean isLocalServer = getLocalServer(cgmserverDataDir);

		writer.write("<hotfixInfo LocalServer=\"" + (isLocalServer ? "true" : "false") + "\"");

		if (isLocalServer) {
			writer.write(" serverModule=\"" + getServerModule(cgmserverDataDir) + "\"");
		}

		writer.write(">");

		writer.write("<hotfixFullFileName>");
		writer.write(getHotfixFullFileName(scheme, serverName, serverPort, cgmserverDataDir));
		writer.write("</hotfixFullFileName>");
		writer.write("<hotfixSize>");
		writer.write(getHotfixSize());
		writer.write("</hotfixSize>");
		writer.write(comment);

		writer.write("</hotfixInfo>");
	}

	/**
	 * Returns the lower-cased name of the package's own directory, e.g. .../client/Abc/a.mxx gives
	 * abc; it is only called when getLocalServer is true, so the parent exists.
	 */
	private String getServerModule(Path cgmserverDataDir) {
		String serverModule = key.getPath().getParent().getFileName().toString().toLowerCase();
		return serverModule;
	}

	/**
	 * True only when the grandparent directory is named client, in any letter case; a package
	 * without a grandparent counts as not local.
	 */
	private boolean getLocalServer(Path cgmserverDataDir) {
		boolean result = false;

		Path parentPath = key.getPath().getParent();
		if (key.getPath().getParent() != null) {

			Path parentParentPath = parentPath.getParent();

			if (parentParentPath != null && "client".equals(parentParentPath.getFileName().toString().toLowerCase())) {
				result = true;
			}
		}

		return result;
	}

}
