/*
 * Identifies one image load by a resource id or a Uri plus a target size, and serves as the
 * BitmapCache key through value-based equals and hashCode. Each public constructor sets only one
 * of id and Uri; the Uri constructor leaves the id at 0, which ResourceUtils reads as an
 * instruction to look at the Uri.
 */
package com.jalbenia;

import android.net.Uri;

/**
 * An image resource to load, named by its id in this app or by an android.resource:// Uri
 * (android.resource://package/type/name or android.resource://package/id). A target size of 0
 * means full size; it is also the cache key, so equal requests share a cached bitmap.
 */
public class ImageRequest {

    final int resourceId;
    final Uri uri;
    final int targetWidth;
    final int targetHeight;

    public ImageRequest(int resourceId, int targetWidth, int targetHeight) {
        this(resourceId, null, targetWidth, targetHeight);
    }

    public ImageRequest(Uri uri, int targetWidth, int targetHeight) {
        this(0, uri, targetWidth, targetHeight);
    }

    private ImageRequest(int resourceId, Uri uri, int targetWidth, int targetHeight) {
        this.resourceId = resourceId;
        this.uri = uri;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    /**
     * One positive side is enough to count as sized; calculateInSampleSize then puts no limit on
     * the other side.
     */
    boolean hasSize() {
        return targetWidth > 0 || targetHeight > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageRequest)) {
            return false;
        }
        ImageRequest other = (ImageRequest) o;
        // All four fields are compared, so the same image at another size is cached separately.
        return resourceId == other.resourceId
                && (uri == null ? other.uri == null : uri.equals(other.uri))
                && targetWidth == other.targetWidth
                && targetHeight == other.targetHeight;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, with the usual 31 multiplier, so
        // equal requests always hash alike.
        int h = resourceId;
        h = 31 * h + (uri == null ? 0 : uri.hashCode());
        h = 31 * h + targetWidth;
        return 31 * h + targetHeight;
    }

    @Override
    public String toString() {
        return (uri != null ? uri.toString() : "resource " + resourceId)
                + " " + targetWidth + "x" + targetHeight;
    }
}
