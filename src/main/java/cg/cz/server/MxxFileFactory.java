/*
 * Creates a fresh CachedMxxFile on every call, so the archive is opened each time and nothing is
 * cached here.
 */
package cg.cz.server;

import java.io.File;
import java.io.IOException;

public class MxxFileFactory implements IMxxFileFactory {

	public MxxFileFactory() {

	}

	@Override
	public CachedMxxFile Create(File file) throws IOException {
		
		CachedMxxFileKey key = new CachedMxxFileKey(file);

		CachedMxxFile result = new CachedMxxFile(key);

		return result;
	}

}
