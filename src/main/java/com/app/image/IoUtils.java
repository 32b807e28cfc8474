/*
 * Stream helpers. copy opens a source and a target through two small interfaces, pumps bytes
 * between them and closes both. The rest covers closing that collects or logs errors, a temp
 * directory under the cache dir, and source and target adapters for files and content Uris.
 */
package com.app.image;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {

	public interface InputSource {
		InputStream openInputStream() throws IOException;
	}

	public interface OutputTarget {
		OutputStream openOutputStream() throws IOException;
	}

	public static void copy(IoUtils.InputSource input, IoUtils.OutputTarget output) throws IOException {
		InputStream in = null;
		OutputStream out = null;
        try {
			in = input.openInputStream();
			out = output.openOutputStream();
			copyBytes(in, out);
			// Closing inside the try lets close errors reach the caller. The finally matters only
			// when an earlier step threw, and closing an already closed Closeable again has no
			// effect.
			close(in, out);
		} finally {
			closeQuietly(in, out);
		}
	}


	public static void closeQuietly(Closeable... closeable) {
		try {
			close(closeable);
		} catch (IOException e) {
			Log.e("gj.IO", "Exception while closing quietly", e);
		}
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) return;
		try {
			closeable.close();
		} catch (IOException e) {
			Log.e("gj.IO", "Exception while closing quietly", e);
		}
	}


	/**
	 * Tries every non-null target even after a failure, then rethrows only the first IOException.
	 */
	public static void close(Closeable... closeable) throws IOException {
        IOException exception = null;
        for (Closeable target : closeable) {
            if (target != null) {
                try {
                    target.close();
                } catch (IOException e) {
                    if (exception == null) exception = e;
                }
            }
        }
		if (exception != null) throw exception;
	}


	public static void copyBytes(InputStream input, OutputStream output) throws IOException {
		// Neither stream is flushed or closed here; the caller handles that.
		byte[] buffer = new byte[1024];
		int read = -1;
		while ((read = input.read(buffer)) != -1) {
			output.write(buffer, 0, read);
		}
	}


	public static File getTempDir(Context context) {
		File dir = createTempDir(context);
		if (dir == null) {
			Log.w("gj.IO", "Failed to create temporary directory");
			dir = context.getCacheDir();
		}
		return dir;
	}

	public static File createTempDir(Context context) {
		File dir = new File(context.getCacheDir(), "tmp");
		// Also accepts a directory that already existed. Otherwise it returns null, and getTempDir
		// falls back to the cache directory itself.
		if (dir.mkdir() || dir.isDirectory()) {
			return dir;
		}
		return null;
	}

	public static File createTempFile(Context context, String prefix, String suffix) throws IOException {
		return File.createTempFile(prefix, suffix, IoUtils.getTempDir(context));
	}

	public static class FileIo implements IoUtils.InputSource, IoUtils.OutputTarget {
		private File file;

		public FileIo(File file) {
			this.file = file;
		}

		@Override
		public InputStream openInputStream() throws IOException {
			return new FileInputStream(file);
		}

		@Override
		public OutputStream openOutputStream() throws IOException {
			// Opens in overwrite mode, so an existing file is truncated.
			return new FileOutputStream(file);
		}
	}

	public static class UriInputSource implements IoUtils.InputSource {
		private ContentResolver resolver;
		private Uri uri;
		public UriInputSource(ContentResolver resolver, Uri uri) {
			this.resolver = resolver;
			this.uri = uri;
		}

		@Override
		public InputStream openInputStream() throws IOException {
			// Opens a fresh stream on every call.
			return resolver.openInputStream(uri);
		}
	}
}
