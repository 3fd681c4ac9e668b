package module.MediaPool;

import java.io.IOException;

/**
 * The media pool module: images fetched once and kept.
 *
 * @param <C> the platform context
 * @param <I> the image type
 * @param <S> the store the images are kept in
 */
public interface MediaPoolInterface<C, I, S> {

	/** The size an image is shown at, in pixels. */
	class ImageResource {
		public final int width;
		public final int height;

		public ImageResource(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * The image at the URL at the given size: the kept one, else fetched, scaled and kept.
	 * Blocks while it fetches.
	 */
	I getImage(C context, String url, ImageResource size) throws IOException;
}
