package app.cache;

import n1.d_2;
import r.f_2;

/**
 * Single shared instance. A null id is ignored by put, and get returns null for it.
 */
public class MemoryCache {

    private static final MemoryCache instance = new MemoryCache();
    private final f_2<String, d_2> cache = new f_2<>(20);

    MemoryCache() {

    }

    public static MemoryCache getInstance() {
        return instance;
    }

    public d_2 get(String id) {
        if (id == null)    return null;
        return cache.c(id);
    }

    public void put(String id, d_2 bitmap) {
        if (id == null)    return;
        cache.d(id, bitmap);
    }
}
