/*
 * An LRU map that measures each entry with the owning cache's sizeOf.
 */
package unnamed;

/**
 * Internal SizeLimitedLru.
 *
 * Implementation detail - do not expose.
 */
class SizeLimitedLru extends ReleasingLru {
    final LruMemoryCache owner2;

    SizeLimitedLru(LruMemoryCache owner, int capacity) {
        super(owner, capacity);
        this.owner2 = owner;
    }

    @Override
    public int sizeOf(Object key, Object value) {
        int sz = owner2.sizeOf(key, value);
        // Entries measured at zero or less count as 1, so each one takes some capacity.
        if (sz <= 0) {
            sz = 1;
        }
        return sz;
    }
}
