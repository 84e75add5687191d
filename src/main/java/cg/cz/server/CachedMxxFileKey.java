/*
 * Identifies a file by path, length and modification time, all read once when the key is built, so
 * a later rewrite yields an unequal key whenever the length or the timestamp differs.
 */
package cg.cz.server;

import java.io.File;
import java.nio.file.Path;
import java.util.Objects;

public class CachedMxxFileKey {

	Path path;
	long size;
	long lastModified;

	public CachedMxxFileKey(File file) {
		this.path = file.toPath();
		this.size = file.length();
		this.lastModified = file.lastModified();
	}

	public Path getPath() {
		return this.path;
	}

	public long getSize() {
		return this.size;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CachedMxxFileKey)) {
			return false;
		}
		CachedMxxFileKey other = (CachedMxxFileKey) obj;
		// All three fields must match; the same path alone is not enough.
		return this.path.equals(other.path) && this.size == other.size && this.lastModified == other.lastModified;
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.path, this.size, this.lastModified);
	}

}
