/*
 * Receives a loaded, transformed bitmap and where it came from.
 */
package com.jalbenia;

import android.graphics.Bitmap;

public interface Callback {

    void onBitmapLoaded(Bitmap bitmap, RequestDispatcher.LoadSource loadedFrom);
}
