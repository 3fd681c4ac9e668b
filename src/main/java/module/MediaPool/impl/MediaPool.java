/*
 * Returns each URL's image at a requested size, decoding and scaling it on a cache miss and
 * keeping the result in a cache sized in kilobytes.
 */
package module.MediaPool.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import module.MediaPool.MediaPoolInterface;

/**
 * Images fetched from their URL and kept in an LruCache of an eighth of the heap.
 */
public class MediaPool implements MediaPoolInterface<Context, Bitmap, LruCache<String, Bitmap>> {

	/**
	 * Capacity is in KB: a 64 MB heap gives 67108864 / 1024 / 8 = 8192 KB, and sizeOf reports in
	 * KB to match.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
		}
	};

	@Override
	public Bitmap getImage(Context context, String url, ImageResource size) throws IOException {
		// The size is part of the key, so one URL at two sizes is kept twice, as url@120x80 and
		// url@60x40.
		String key = url + '@' + size.width + 'x' + size.height;
		Bitmap image = cache.get(key);
		if (image != null) {
			return image;
		}
		// The stream is closed in the finally block even when decoding throws; decodeStream
		// returns null for data it cannot read as an image.
		InputStream in = new URL(url).openStream();
		try {
			image = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		if (image == null) {
			throw new IOException("not an image: " + url);
		}
		image = Bitmap.createScaledBitmap(image, size.width, size.height, true);
		cache.put(key, image);
		return image;
	}
}
