/*
 * Keeps up to 20 Lottie compositions in one process-wide LRU cache keyed by string id, dropping
 * the least recently used entry when full. A null id is never stored and reads as null.
 */
package app.cache;

import androidx.collection.LruCache;

import com.airbnb.lottie.LottieComposition;

public class MemoryCache {

    private static final MemoryCache instance = new MemoryCache();
    private final LruCache<String, LottieComposition> cache = new LruCache<>(20);

    MemoryCache() {

    }

    public static MemoryCache getInstance() {
        return instance;
    }

    public LottieComposition get(String id) {
        if (id == null)    return null;
        return cache.get(id);
    }

    public void put(String id, LottieComposition bitmap) {
        if (id == null)    return;
        cache.put(id, bitmap);
    }
}
