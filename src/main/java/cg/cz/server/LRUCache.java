package cg.cz.server;

import java.util.LinkedHashMap;
import java.util.Map;

public class LRUCache<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	int capacity;

	public LRUCache(int capacity) {
		// access order: get moves the entry to the most recently used end
		super(capacity, 0.75f, true);
		this.capacity = capacity;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		// Evicts the least recently used entry once a put goes over capacity. For example, with
		// capacity 2, a third distinct put drops the entry touched longest ago.
		return size() > this.capacity;
	}

	// the servlet's requests share one cache
	@Override
	public synchronized boolean containsKey(Object key) {
		return super.containsKey(key);
	}

	@Override
	public synchronized V get(Object key) {
		// In access order, get also reorders the map, so it needs the lock as much as put does.
		return super.get(key);
	}

	@Override
	public synchronized V put(K key, V value) {
		return super.put(key, value);
	}

}
