/*
 * Loads an image request's bitmap from an app resource. The request is turned into a Resources
 * object and a resource id, then decoded. When the options call for sampling, decoding happens in
 * two passes so that a sample size can be worked out from the request's target width and height
 * before the real decode. Bitmaps from this handler are always reported as loaded from disk.
 */
package com.jalbenia;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.IOException;

class ResourceBitmapRequestHandler extends ImageRequestHandler {
	private final Context context;

	/**
	 * Create ResourceBitmapRequestHandler instance.
	 * 
	 * @param context
	 *            - application's context.
	 */
	ResourceBitmapRequestHandler(Context context, RequestDispatcher dispatcher,
			BitmapCache memoryCache, Downloader downloader,
			Transformer transformer, Callback callback) {
		super(dispatcher, memoryCache, downloader, transformer, callback);
		this.context = context;
	}

	@Override
	Bitmap loadBitmap(ImageRequest request) throws IOException {
		Resources res = ResourceUtils.getResources(context, request);
		int id = ResourceUtils.getResourceId(res, request);
		return decodeResource(res, id, request);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	RequestDispatcher.LoadSource getLoadedFrom() {
		return RequestDispatcher.LoadSource.DISK;
	}

	/**
	 * One Options object is shared by both decodes, so the second decode sees whatever
	 * calculateInSampleSize left in it. Without the first pass the sample size would be computed
	 * with no bounds to work from.
	 */
	private Bitmap decodeResource(Resources res, int id, ImageRequest request) {
		BitmapFactory.Options options = createOptions(request);
		if (requiresInSampling(options)) {
			// First pass only reads the bounds to compute the sample size
			BitmapFactoryInstrumentation.decodeResource(res, id, options);
			calculateInSampleSize(request.targetWidth, request.targetHeight,
					options);
		}

		return BitmapFactoryInstrumentation.decodeResource(res, id, options);
	}

}
