/*
 * Wraps MxxFileFactory with an LRUCache built with size argument 10. When the key made from the
 * file is already present it returns the stored CachedMxxFile; otherwise it creates one and stores
 * it under the new object's own key.
 */
package cg.cz.server;

import java.io.File;
import java.io.IOException;

public class CachedMxxFileFactory implements IMxxFileFactory {

	LRUCache<CachedMxxFileKey, CachedMxxFile> cache;

	MxxFileFactory inner;

	public CachedMxxFileFactory() {
		cache = new LRUCache<CachedMxxFileKey, CachedMxxFile>(10);

		inner = new MxxFileFactory();
	}

	@Override
	public CachedMxxFile Create(File file) throws IOException {
		CachedMxxFile result;

		CachedMxxFileKey key = new CachedMxxFileKey(file);

		if (cache.containsKey(key)) {
			result = cache.get(key);
		} else {
			result = inner.Create(file);

			cache.put(result.getKey(), result);
		}

		return result;
	}

}
