/*
 * Sizes each entry by its bitmap's byte count, so the limit passed to the constructor is in bytes,
 * not in entries.
 */
package com.jalbenia;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded bitmaps by request, dropping the least recently used past the given number of bytes.
 */
public class BitmapCache extends LruCache<ImageRequest, Bitmap> {

    public BitmapCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(ImageRequest request, Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
