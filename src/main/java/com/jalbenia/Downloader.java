/*
 * Supplies a byte stream for an image Uri, or fails with IOException.
 */
package com.jalbenia;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens remote images; held for network requests, not used for resources.
 */
public interface Downloader {

    InputStream open(Uri uri) throws IOException;
}
