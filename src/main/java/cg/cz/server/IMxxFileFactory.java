/*
 * Contract for obtaining a CachedMxxFile for a package file, implemented here both directly and
 * with caching.
 */
package cg.cz.server;

import java.io.File;
import java.io.IOException;

public interface IMxxFileFactory {

	public abstract CachedMxxFile Create(File file) throws IOException;

}
