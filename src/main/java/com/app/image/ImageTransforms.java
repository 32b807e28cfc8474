/*
 * Image helpers. Transformation steps edit a shared TransformState, which holds a crop rectangle
 * and a matrix, and apply then crops and transforms the bitmap in one createBitmap call. Steps run
 * in the order given, and each sees the bounds and matrix left by the steps before it. Static
 * converters map EXIF orientation to degrees, a MIME type to a compress format, and a format to a
 * file extension.
 */
package com.app.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;

public class ImageTransforms {

	public interface Transformation {
		void transform(TransformState state);
	}

	public static class TransformState {
		Rect bounds = new Rect();
		Matrix matrix = new Matrix();
		boolean dirty = false;

		public Bitmap apply(Bitmap in) {
			// All-zero bounds mean the whole bitmap; any other empty rectangle is an error.
			if (bounds.right == 0 && bounds.bottom == 0 && bounds.top == 0 && bounds.left == 0) {
				bounds.set(0, 0, in.getWidth(), in.getHeight());
			} else if (bounds.isEmpty()) {
				throw new IllegalStateException("Rectangle cannot be empty");
			}

			// When nothing is cropped or transformed, the input bitmap itself is returned rather
			// than a new one.
			if (isIdentityBounds(in)) {
				return in;
			}

			if (matrix.isIdentity()) {
				return Bitmap.createBitmap(in, bounds.left, bounds.top, bounds.width(), bounds.height());
			} else {
				// dirty is passed as createBitmap's filter flag.
				return Bitmap.createBitmap(in, bounds.left, bounds.top, bounds.width(), bounds.height(), matrix, dirty);
			}
		}


		public Bitmap apply(Bitmap in, Transformation... transformations) {
			// Resetting first makes each call start from the full bitmap and an identity matrix,
			// so one state can be reused.
			reset(in);
			for (Transformation t : transformations) {
				t.transform(this);
			}
			return apply(in);
		}

		private boolean isIdentityBounds(Bitmap in) {
			return bounds.top == 0 && bounds.top == 0
					&& bounds.width() == in.getWidth()
					&& bounds.height() == in.getHeight()
					&& matrix.isIdentity();
		}

		public void reset(Bitmap bmp) {
			bounds.set(0, 0, bmp.getWidth(), bmp.getHeight());
			matrix.reset();
			dirty = false;
		}
	}

	/**
	 * Only the three pure rotation tags map to degrees; every other value, including mirrored
	 * orientations, gives 0.
	 */
	public static int exifToDegrees(int orientation) {
		int degrees = 0;
		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
		}
		return degrees;
	}

	/**
	 * Null or unrecognised MIME types return the caller's fallback format unchanged.
	 */
	public static Bitmap.CompressFormat formatFromMime(String mime, Bitmap.CompressFormat format) {
		if ("image/jpeg".equals(mime)) {
			format = Bitmap.CompressFormat.JPEG;
		} else if ("image/png".equals(mime)) {
			format = Bitmap.CompressFormat.PNG;
		} else if ("image/webp".equals(mime)) {
			format = Bitmap.CompressFormat.WEBP;
		}
		return format;
	}

	public static String extensionOf(Bitmap.CompressFormat format) {
		switch (format) {
			case PNG:
				return "png";
			case JPEG:
				return "jpg";
			case WEBP:
				return "webp";
			default:
				return "";
		}
	}

	public static Bitmap apply(Bitmap in, Transformation... transformations) {
		TransformState state = new TransformState();
		return state.apply(in, transformations);
	}

	public static Transformation cropToSquare() {
		return new Transformation() {
			@Override
			public void transform(TransformState state) {
				final int width = state.bounds.width();
				final int height = state.bounds.height();
				if (width > height) {
					// Example: 400x300 bounds give padding 50, leaving a centred 300x300 rectangle
					// that starts at left 50.
					int paddingX = (width - height) / 2;
					state.bounds.inset(paddingX, 0);
				} else if (height > width) {
					int paddingY = (height - width) / 2;
					state.bounds.inset(0, paddingY);
				}
			}
		};
	}

	public static Transformation rotate(final int degrees) {
		return new Transformation() {
			@Override
			public void transform(TransformState state) {
				state.matrix.postRotate(degrees);
			}
		};
	}

	public static Transformation resize(final int maxWidth, final int maxHeight) {
		return new Transformation() {
			@Override
			public void transform(TransformState state) {
				int width = state.bounds.width();
				int height = state.bounds.height();

				// Scales down only and keeps the aspect ratio. Example: 2000x1000 into 800x800 has
				// aspect 0.5, which is not above 1.0, so the width matches and scale 0.4 gives
				// 800x400. The 0.01 margin sends nearly equal aspects to the width branch.
				if ((width > maxWidth || height > maxHeight)) {
					float aspect = ((float) height) / ((float) width);

					float targetAspect = ((float) maxHeight) / ((float) maxWidth);
					float epsilon = 0.01f;
					if ((aspect - targetAspect) > epsilon) { // target aspect is smaller. make the height match
						float scale = maxHeight / (float) height;
						state.matrix.postScale(scale, scale);
					} else { // target aspect is bigger or the same, so make width match
						float scale = maxWidth / (float) width;
						state.matrix.postScale(scale, scale);
					}
				}
			}
		};
	}
}
