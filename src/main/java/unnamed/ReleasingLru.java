/*
 * An LRU map of BitmapEntry values that recycles each entry as it leaves and counts only unused
 * entries as releasable.
 */
package unnamed;

class ReleasingLru extends LruMap {
    final LruMemoryCache owner;

    public ReleasingLru(LruMemoryCache owner, int maxSize) {
        super(maxSize);

        this.owner = owner;
    }

    @Override
    protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        BitmapEntry oldEntry = (BitmapEntry)oldValue;

        super.entryRemoved(evicted, key, oldValue, newValue);

        // Removing an entry still in use triggers a sweep of unused entries through
        // owner.evictReleasable and a dump of what remains.
        if (!oldEntry.isUnused()) {
            DebugLog.info("current res can't release, and release unaviable count:" + owner.evictReleasable());
            owner.dump();
        }

        // A put that replaces an entry with the same instance keeps its bitmap; otherwise the
        // entry is recycled.
        if (oldEntry != newValue) {
            oldEntry.recycle();
        }
        oldEntry.setPersisted(false);
    }

    @Override
    protected boolean isReleasable(Object key, Object value) {
        boolean releasable;

        if (value == null) {
            releasable = true;
        } else {
            releasable = ((BitmapEntry)value).isUnused();
        }
        return releasable;
    }
}
