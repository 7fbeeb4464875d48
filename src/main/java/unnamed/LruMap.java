package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Least-recently-used map with a size limit, in the manner of android.util.LruCache but untyped.
 * Entry sizes come from sizeOf. When the total passes maxSize, the eldest entries that
 * isReleasable allows are evicted; entries still in use stay even if the total stays over.
 */
public class LruMap {

    private final LinkedHashMap map;
    // The size each entry had when it was put, so a value that shrinks later (a recycled bitmap)
    // is taken off the total by what it added.
    private final HashMap sizes = new HashMap();
    private final int maxSize;
    private int size;

    public LruMap(int maxSize) {
        this.maxSize = maxSize;
        // Access order, so the first entry is always the least recently used.
        this.map = new LinkedHashMap(0, 0.75f, true);
    }

    /**
     * Returns the value for key and makes it the most recently used, or null. extra names the
     * caller and is not part of the lookup.
     */
    public Object get(Object key, Object extra) {
        synchronized (this) {
            return map.get(key);
        }
    }

    public void put(Object key, Object value) {
        Object previous;
        synchronized (this) {
            int valueSize = sizeOf(key, value);
            size += valueSize;
            previous = map.put(key, value);
            if (previous != null) {
                size -= ((Integer) sizes.get(key)).intValue();
            }
            sizes.put(key, Integer.valueOf(valueSize));
        }
        if (previous != null) {
            entryRemoved(false, key, previous, value);
        }
        trimToSize();
    }

    public void remove(Object key) {
        Object previous;
        synchronized (this) {
            previous = map.remove(key);
            if (previous != null) {
                size -= ((Integer) sizes.remove(key)).intValue();
            }
        }
        if (previous != null) {
            entryRemoved(false, key, previous, null);
        }
    }

    /**
     * Sum of sizeOf over all entries.
     */
    public synchronized int size() {
        return size;
    }

    /**
     * A copy of the entries, least recently used first.
     */
    public synchronized Map snapshot() {
        return new LinkedHashMap(map);
    }

    private void trimToSize() {
        while (true) {
            Object key = null;
            Object value = null;
            synchronized (this) {
                if (size <= maxSize) {
                    break;
                }
                for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next();
                    if (isReleasable(entry.getKey(), entry.getValue())) {
                        key = entry.getKey();
                        value = entry.getValue();
                        break;
                    }
                }
                if (key == null) {
                    break;
                }
                map.remove(key);
                size -= ((Integer) sizes.remove(key)).intValue();
            }
            entryRemoved(true, key, value, null);
        }
    }

    /**
     * Called after an entry leaves the map: evicted is true when the size limit pushed it out,
     * false when it was removed or replaced (newValue is then the replacement, or null).
     */
    protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
    }

    /**
     * Whether the entry may be evicted to keep within maxSize. Every entry may by default.
     */
    protected boolean isReleasable(Object key, Object value) {
        return true;
    }

    /**
     * Size of one entry in the units of maxSize. Each entry counts 1 by default.
     */
    protected int sizeOf(Object key, Object value) {
        return 1;
    }
}
