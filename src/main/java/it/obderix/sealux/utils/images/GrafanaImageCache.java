/*
 * Keeps decoded bitmaps in memory keyed by URL and evicts the least recently used ones once their
 * total size passes the limit; callers look entries up, store them and clear them all.
 */
package it.obderix.sealux.utils.images;

import android.graphics.Bitmap;
import android.util.LruCache;

public class GrafanaImageCache {
    /**
     * The limit is in kilobytes, the same unit sizeOf returns: 4 * 1024 = 4096 KB, about 4 MB.
     */
    private final int cacheSise = 4 * 1024;

    private LruCache<String, Bitmap> mImageCache;

    public GrafanaImageCache() {
        mImageCache = new LruCache<String, Bitmap>(cacheSise) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public Bitmap getImageFromUrl(String url) {
        if (url ==  null) return null;
        Bitmap result = mImageCache.get(url);
        return result;
    }

    public void updateImage(String url, Bitmap bitmap) {
        mImageCache.put(url, bitmap);
    }

    public void clean() {
        mImageCache.evictAll();
    }
}
