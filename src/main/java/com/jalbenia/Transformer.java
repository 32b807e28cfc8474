/*
 * Takes the loaded bitmap and returns the one handed to the Callback.
 */
package com.jalbenia;

import android.graphics.Bitmap;

/**
 * Changes a loaded bitmap before it is handed over. The input is the cached bitmap, so it must
 * not be recycled.
 */
public interface Transformer {

    Bitmap transform(Bitmap source);
}
