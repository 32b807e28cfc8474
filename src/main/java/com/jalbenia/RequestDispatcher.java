/*
 * Serves an ImageRequest on the calling thread. On a cache hit the bitmap is transformed and given
 * to the callback as MEMORY; otherwise a new ResourceBitmapRequestHandler loads, caches and
 * delivers it. Every handler created here shares the cache, downloader and transformer passed in.
 */
package com.jalbenia;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;

/**
 * Entry of the library: loads a resource image synchronously, answering from the cache when it
 * can.
 */
public class RequestDispatcher {

    public enum LoadSource {
        MEMORY,
        DISK,
        NETWORK
    }

    private final Context context;
    private final BitmapCache cache;
    private final Downloader downloader;
    private final Transformer transformer;

    public RequestDispatcher(Context context, BitmapCache cache, Downloader downloader,
            Transformer transformer) {
        this.context = context;
        this.cache = cache;
        this.downloader = downloader;
        this.transformer = transformer;
    }

    /**
     * Throws when the resource cannot be found or decoded.
     */
    public void dispatch(ImageRequest request, Callback callback) throws IOException {
        Bitmap cached = cache.get(request);
        if (cached != null) {
            // Each hit runs the transformer again, because only untransformed bitmaps are stored.
            callback.onBitmapLoaded(transformer.transform(cached), LoadSource.MEMORY);
            return;
        }
        new ResourceBitmapRequestHandler(context, this, cache, downloader, transformer, callback)
                .run(request);
    }
}
