/*
 * Turns image file paths into bitmaps, either full size or subsampled to fit a box, and wraps
 * bitmaps as drawables. Both decoders return null instead of throwing when memory runs out.
 */
package cn.com.miraTra.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Decodes cached image files. A file that cannot be decoded, e.g. one still being written, gives
 * null, as does running out of memory.
 */
public class ImageUtils {

	public static Bitmap decodeFile(String path) {
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Subsamples by a power of two so the result fits width x height. A size of 0 or less leaves
	 * that side unbounded.
	 */
	public static Bitmap decodeFile(String path, int width, int height) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// This first pass reads only the image size and allocates no pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			// Example: fitting a 1000x600 image into 300x300 tries samples 1, 2 and 4; at 4,
			// 1000/4 = 250 and 600/4 = 150 both fit, so the sample is 4.
			while ((width > 0 && opts.outWidth / sample > width)
					|| (height > 0 && opts.outHeight / sample > height)) {
				sample *= 2;
			}
			// Fresh options give a full second decode, because the first pass's inJustDecodeBounds
			// would return no bitmap.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static Drawable bitmapToDrawable(Bitmap bm) {
		return new BitmapDrawable(bm);
	}

}
