/*
 * Thin subclass that only forwards maxSize to the platform cache; eviction and size counting are
 * inherited unchanged.
 */
package cn.com.miraTra.eplvideo.db;

/**
 * Memory cache of the image adapters, keyed by the MD5 of the image URL. It is the platform
 * LruCache; subclasses override sizeOf to count bytes.
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {

	public LruCache(int maxSize) {
		super(maxSize);
	}

}
