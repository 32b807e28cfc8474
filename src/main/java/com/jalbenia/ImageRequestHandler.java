/*
 * Base for handlers that each load one kind of ImageRequest: subclasses implement loadBitmap and
 * getLoadedFrom, and run ties them to the shared cache, transformer and callback. The static
 * helpers make a two-pass decode: createOptions asks for bounds only when the request has a size,
 * requiresInSampling tells whether that bounds-only pass is pending, and calculateInSampleSize
 * turns the bounds it read into a sample size and switches the options to a full decode.
 */
package com.jalbenia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * Loads one kind of request, then caches, transforms and hands over the result.
 */
abstract class ImageRequestHandler {

    final RequestDispatcher dispatcher;
    final BitmapCache memoryCache;
    final Downloader downloader;
    final Transformer transformer;
    final Callback callback;

    ImageRequestHandler(RequestDispatcher dispatcher, BitmapCache memoryCache,
            Downloader downloader, Transformer transformer, Callback callback) {
        this.dispatcher = dispatcher;
        this.memoryCache = memoryCache;
        this.downloader = downloader;
        this.transformer = transformer;
        this.callback = callback;
    }

    abstract Bitmap loadBitmap(ImageRequest request) throws IOException;

    abstract RequestDispatcher.LoadSource getLoadedFrom();

    /**
     * The untransformed bitmap goes into the cache.
     */
    final void run(ImageRequest request) throws IOException {
        Bitmap bitmap = loadBitmap(request);
        // A null bitmap means the data could not be decoded; throwing here keeps null out of both
        // the cache and the callback.
        if (bitmap == null) {
            throw new IOException("Cannot decode " + request);
        }
        memoryCache.put(request, bitmap);
        callback.onBitmapLoaded(transformer.transform(bitmap), getLoadedFrom());
    }

    /**
     * With a target size the first decode only reads the bounds.
     */
    static BitmapFactory.Options createOptions(ImageRequest request) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = request.hasSize();
        return options;
    }

    static boolean requiresInSampling(BitmapFactory.Options options) {
        return options.inJustDecodeBounds;
    }

    /**
     * Picks the largest power of two that keeps the decoded size at or above the target (a 0
     * target side is free), then readies the options for the real decode.
     */
    static void calculateInSampleSize(int reqWidth, int reqHeight, BitmapFactory.Options options) {
        int width = options.outWidth;
        int height = options.outHeight;
        int sampleSize = 1;
        // Unknown bounds, 0 or negative, leave the sample size at 1.
        if (width > 0 && height > 0) {
            // For a 1000x800 source and a 200x0 target: 500 >= 200 gives 2, 250 >= 200 gives 4,
            // then 125 < 200 stops, so the decode is 250x200.
            while ((reqWidth <= 0 || width / (sampleSize * 2) >= reqWidth)
                    && (reqHeight <= 0 || height / (sampleSize * 2) >= reqHeight)) {
                sampleSize *= 2;
            }
        }
        options.inSampleSize = sampleSize;
        // Reset so the next decode with these options reads the pixels; requiresInSampling then
        // returns false.
        options.inJustDecodeBounds = false;
    }
}
