/*
 * Reads an image from a content or file Uri into a Bitmap, optionally scaled to an exact size and
 * rotated to its stored orientation. decode first runs a bounds-only pass through readSize, then
 * decodes with a sample size, and then scales with a matrix. Format, orientation and local file
 * are each resolved lazily and cached in fields. One BitmapFactory.Options object is shared across
 * passes, so the bounds and MIME type read once are reused. getOrientation and getExifInterface
 * may call getFile, which can copy content into a temp file.
 */
package com.app.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapReader {
	private Context context;
	private Uri uri;
	private File cachedFile;

	private boolean autoRotate = true;
	private Bitmap.CompressFormat format;

	private int requestedWidth = -1, requestedHeight = -1;
	private boolean scaleRequired = false;

	/**
	 * Both flags are set once in the constructor: isContentUri from the scheme, and isMediaStore
	 * by matching the Uri's authority against that of the MediaStore image Uris.
	 */
	private boolean isContentUri;
	private boolean isMediaStore;

	/**
	 * Shared between readSize and decode. Its outWidth, outHeight and outMimeType persist between
	 * calls and decide whether readSize decodes again.
	 */
	private BitmapFactory.Options options = new BitmapFactory.Options();
	/**
	 * -1 means not yet resolved; a resolved value is in degrees.
	 */
	private int orientation = -1;

	public BitmapReader(Context context, Uri uri) {
		this.context = context;
		this.uri = uri;
		isContentUri = "content".equals(this.uri.getScheme());
		if (!isContentUri && !"file".equals(uri.getScheme())) {
			throw new IllegalArgumentException(this.uri + " is unsupported." +
					" BitmapReader only supports content and file Uris");
		}
		if (Log.isLoggable("gj.BitmapReader", Log.DEBUG)) {
			Log.d("gj.BitmapReader", "imageUri=" + uri +
					"MediaStore.Images content uris" +
					" internal=" +
					MediaStore.Images.Media.INTERNAL_CONTENT_URI +
					" external=" +
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI
			);

		}
		isMediaStore = MediaStore.Images.Media.INTERNAL_CONTENT_URI.getAuthority().equals(this.uri.getAuthority()) ||
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority().equals(this.uri.getAuthority());
	}

	/**
	 * This also sets scaleRequired, so decode scales to this size.
	 */
	public void setSize(int width, int height) {
		requestedWidth = width;
		requestedHeight = height;
		scaleRequired = true;
	}

	public ExifInterface getExifInterface() throws IOException {
		if (getFormat() != Bitmap.CompressFormat.JPEG) return null;
		File file = getFile();
		return new ExifInterface(file.getAbsolutePath());
	}

	/**
	 * Tries the cached value first, then the MediaStore orientation column (only while no file is
	 * cached), then the JPEG EXIF tag, else 0. A MediaStore value of 0 is not kept, so EXIF still
	 * gets a chance, and an IOException from EXIF counts as 0.
	 */
	public int getOrientation() {
		if (this.orientation != -1) return this.orientation;

		if (isMediaStore && cachedFile == null) {
			Cursor cursor = context.getContentResolver().query(uri, new String[]{
					MediaStore.Images.ImageColumns.ORIENTATION
			}, null, null, null);
			int orient = cursor.moveToFirst() ? cursor.getInt(0) : 0;
			cursor.close();
			if (orient != 0) {
				this.orientation = orient;
			}
		}

		if (this.orientation == -1) {
			try {
				if (getFormat() == Bitmap.CompressFormat.JPEG) {
					int orient = getExifInterface().getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);
					this.orientation = ImageTransforms.exifToDegrees(orient);
				} else {
					this.orientation = 0;
				}
			} catch (IOException e) {
				this.orientation = 0;
			}
		}

		if (Log.isLoggable("gj.BitmapReader", Log.DEBUG)) {
			Log.d("gj.BitmapReader", "got orientation "
					+ this.orientation + " isFromMediaStore? "
					+ isMediaStore + " format=" + getFormat());
		}
		return this.orientation;
	}


	/**
	 * Prefers the real path from MediaStore when it is a readable file. Other content is copied to
	 * a temp file; file Uris map directly to their path. A failed copy is deleted and thrown, not
	 * cached.
	 */
	public File getFile() throws IOException {
		if (this.cachedFile != null) return this.cachedFile;

		if (isMediaStore) {
			Cursor cursor = context.getContentResolver().query(uri, new String[]{
					MediaStore.Images.ImageColumns.DATA
			}, null, null, null);
			String path = cursor.moveToFirst() ? cursor.getString(0) : null;
			cursor.close();
			if (path != null) {
				File file = new File(path);
				if (file.isFile() && file.canRead()) {
					cachedFile = file;
					return cachedFile;
				}
			}
		}
		if (isContentUri) {
			if (Log.isLoggable("gj.BitmapReader", Log.DEBUG)) {
				Log.d("gj.BitmapReader", "copying image to file.");
			}
			IoUtils.InputSource input = new IoUtils.UriInputSource(context.getContentResolver(), uri);
			try {
				// cachedFile is assigned before the copy so the catch below can delete a partly
				// written file.
				cachedFile = IoUtils.createTempFile(context, "copiedImageContent", ImageTransforms.extensionOf(getFormat()));
				IoUtils.copy(input, new IoUtils.FileIo(cachedFile));
			} catch (IOException e) {
				Log.e("gj.BitmapReader", "Failed to copy content", e);
				if (cachedFile != null) cachedFile.delete();
				cachedFile = null;
				throw e;
			}
		} else {
			cachedFile = new File(uri.getPath());
		}
		return cachedFile;
	}

	public Bitmap.CompressFormat getFormat() {
		if (format != null) return format;

		// outMimeType is only set once readSize has read the bounds.
		if (options.outMimeType != null) {
			format = ImageTransforms.formatFromMime(options.outMimeType, null);
		} else if (isContentUri) {
			String mime = context.getContentResolver().getType(uri);
			format = ImageTransforms.formatFromMime(mime, null);
		} else {
			String path = uri.getPath();
			// Suffix matching is case-sensitive. Unmatched paths leave format null, so the next
			// call tries again.
			if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
				format = Bitmap.CompressFormat.JPEG;
			} else if (path.endsWith(".png")) {
				format = Bitmap.CompressFormat.PNG;
			} else if (path.endsWith(".webp")) {
				format = Bitmap.CompressFormat.WEBP;
			}
		}
		return format;
	}

	public Bitmap decode() throws IOException {
		int outWidth, outHeight;
		readSize();

		outWidth = options.outWidth;
		outHeight = options.outHeight;

		// The sample size is the smaller whole-number ratio of image size to requested size.
		// Example: a 4000x3000 image with 1000x1000 requested gives min(4, 3) = 3, which
		// BitmapFactory rounds down to 2, returning 2000x1500. With no size set the value is 1,
		// and a requested size larger than the image gives 0; both decode at full size.
		int subSample = (requestedWidth > 0 && requestedHeight > 0)
				? Math.min(outWidth / requestedWidth, outHeight /  requestedHeight) : 1;
		// now read the bitmap.
		InputStream input = null;
		Bitmap bitmap;
		// Must be turned off here, because readSize leaves it on and would otherwise yield no
		// pixels.
		options.inJustDecodeBounds = false;
		options.inSampleSize = subSample;

		try {
            input = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactoryInstrumentation.decodeStream(input, null, options);
            input.close();
        } finally {
            IoUtils.closeQuietly(input);
        }
		// The decode wrote the sampled size into options; the bounds stay for the next decode.
		options.outWidth = outWidth;
		options.outHeight = outHeight;

		if (bitmap == null) {
			Log.w("gj.BitmapReader", "failed to decode bitmap");
			return null;
		}

		// Runs only after setSize, and scales each axis separately. In the 4000x3000 example the
		// scales are 0.5 and about 0.667, giving exactly 1000x1000 without keeping the aspect
		// ratio. Rotation is applied on the same matrix, so autoRotate only takes effect on this
		// path.
		if ((bitmap.getWidth() != requestedWidth
						|| bitmap.getHeight() != requestedHeight)
				&& scaleRequired) {
			int bmpWidth = bitmap.getWidth();
			int bmpHeight = bitmap.getHeight();

			float widthScale = ((float) requestedWidth) / ((float) bmpWidth);
			float heightScale = ((float) requestedHeight) / ((float) bmpHeight);

			Matrix matrix = new Matrix();
			matrix.setScale(widthScale, heightScale);
			if (autoRotate)
				matrix.postRotate(getOrientation(), bmpWidth / 2, bmpHeight / 2);

			if (Log.isLoggable("gj.BitmapReader", Log.VERBOSE)) {
				Log.v("gj.BitmapReader", "Transforming bitmap xscale="
						+ widthScale + " yscale=" + heightScale
						+ " rotate=" + orientation);
			}

			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, false);
		}
		return bitmap;
	}

	private void readSize() throws IOException {
		if (Log.isLoggable("gj.BitmapReader", Log.VERBOSE)) {
			Log.v("TAG", "readSize()");
		}

		InputStream input = null;
		// Skips the bounds pass when an earlier call already filled in width, height and MIME
		// type.
		if (options.outWidth == 0 || options.outHeight == 0 || options.outMimeType == null) {
			try {
				input = context.getContentResolver().openInputStream(uri);
				// Left on after this pass; decode turns it off before the real decode.
				options.inJustDecodeBounds = true;
				BitmapFactoryInstrumentation.decodeStream(input, null, options);
				input.close();
			} finally {
				IoUtils.closeQuietly(input);
			}

		}
	}
}
