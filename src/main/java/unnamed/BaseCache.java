package unnamed;

import java.security.MessageDigest;

/**
 * Base of the image caches (FileCache on disk, LruMemoryCache in memory). It holds the size limit
 * and the one rule that turns a url or key into a cache file name; song files, lyric files and
 * saved pages use the same rule, so a name built in one place finds the file written in another.
 */
public abstract class BaseCache {

    protected int maxSize;

    public BaseCache(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * The file name for a url or key: the 32 hex digits of its MD5, then the url's extension
     * when it ends in one (".mp3"): the song players pick their decoder by it.
     */
    public static String toFileName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                sb.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
            }
            return sb.toString() + (url.matches(".*\\.\\w{1,4}") ? url.substring(url.lastIndexOf('.')) : "");
        } catch (Exception e) {
            // MD5 and UTF-8 are always present; this only satisfies the checked exceptions.
            return String.valueOf(url.hashCode());
        }
    }
}
